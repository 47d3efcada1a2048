/*
 * Runs the app as far as Android goes on a desktop JVM and prints what a user would see, instead
 * of asserting anything. It creates MyServiceR and registers its binder so Hospital2 can bind to
 * it, then launches Hospital2 as the launcher would and plays the page's start and finish. It can
 * also call one Cordova plugin action named by system properties. It then idles the main looper
 * for the given seconds, printing each new notification and each new URL the web view is told to
 * load.
 */
package com.telvafen.EnterpriseAppHospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

/**
 * The app's start on this machine: does Android's part and no more. Run with
 * mvn -q test -Dtest=Launch [-Djson=...] [-Dseconds=30] [-Dplugin=... -Daction=... -Dargs='[...]']
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log output to the console, so the app's log lines appear among the
        // prints.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("external storage (put user_id here): " + android.os.Environment.getExternalStorageDirectory());

        MyServiceR service = Robolectric.buildService(MyServiceR.class).create().get();
        // Robolectric binds no service on its own. This makes any bindService for MyServiceR
        // receive this instance's binder, so the service has to be created first.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MyServiceR.class), service.onBind(null));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Hospital2.class);
        if (System.getProperty("json", "").length() > 0) {
            launcher.putExtra("json", System.getProperty("json"));
        }
        Hospital2 activity = Robolectric.buildActivity(Hospital2.class, launcher).setup().get();
        String startUrl = shadowOf(activity.appView).getLastLoadedUrl();
        System.out.println("page loaded: " + startUrl);
        // Robolectric's web view runs no page, so its start and finish are reported to the web
        // view client by hand, as a loading page would report them.
        shadowOf(activity.appView).getWebViewClient().onPageStarted(activity.appView, startUrl, null);
        shadowOf(activity.appView).getWebViewClient().onPageFinished(activity.appView, startUrl);
        Hospital2.JavaScriptInterface page = (Hospital2.JavaScriptInterface)
                shadowOf(activity.appView).getJavascriptInterface("ApplicationFunction");
        System.out.println("page: ApplicationFunction.getJSON() = \"" + page.getJSON() + "\"");

        // The last URL seen; the loop below prints only changes from it.
        String lastUrl = shadowOf(activity.appView).getLastLoadedUrl();
        String feature = System.getProperty("plugin", "");
        if (feature.length() > 0) {
            // The feature name is looked up in config.xml, and the class it names is built with
            // its no-argument constructor.
            CordovaPlugin plugin = (CordovaPlugin) Class.forName(pluginClass(activity, feature))
                    .getDeclaredConstructor().newInstance();
            plugin.initialize(activity, activity.appView);
            // Results the plugin hands back reach the page as calls to a function named callback.
            boolean result = plugin.execute(System.getProperty("action", ""),
                    new JSONArray(System.getProperty("args", "[]")), new CallbackContext("callback", activity.appView));
            System.out.println(feature + "." + System.getProperty("action") + " returned " + result);
            // Robolectric only records an activity the plugin started, such as an SMS screen, so
            // it is printed instead.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("started activity: " + started.toUri(0));
            }
        }

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> shown = new ArrayList<>();
        // The run lasts -Dseconds, 30 by default; with 5, the loop ends 5000 ms after this line.
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "30"));
        while (System.currentTimeMillis() < end) {
            // Runs what is queued on the main thread, such as broadcasts and posted work, which
            // Robolectric's paused looper would otherwise hold.
            shadowOf(Looper.getMainLooper()).idle();
            for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
                // Notification has no equals of its own, so contains matches the same object, and
                // each posted notification prints once.
                if (!shown.contains(n)) {
                    shown.add(n);
                    System.out.println("notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                            + " / " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)
                            + "; tap opens Hospital2 with json " + shadowOf(n.contentIntent).getSavedIntent().getStringExtra("json"));
                }
            }
            String url = shadowOf(activity.appView).getLastLoadedUrl();
            if (!url.equals(lastUrl)) {
                System.out.println("page: " + url);
                lastUrl = url;
            }
            Thread.sleep(100);
        }
    }

    /** The class that res/xml/config.xml gives for a feature. */
    private static String pluginClass(Context context, String feature) throws Exception {
        XmlResourceParser xml = context.getResources().getXml(R.xml.config);
        // current keeps the name of the last feature tag opened, so a param counts for that
        // feature. For feature X and <feature name="X"><param name="android-package"
        // value="a.b.X"/>, the result is a.b.X.
        String current = null;
        for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlPullParser.START_TAG && "feature".equals(xml.getName())) {
                current = xml.getAttributeValue(null, "name");
            } else if (event == XmlPullParser.START_TAG && "param".equals(xml.getName()) && feature.equals(current)
                    && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                return xml.getAttributeValue(null, "value");
            }
        }
        throw new IllegalArgumentException("no feature " + feature + " in res/xml/config.xml");
    }
}
