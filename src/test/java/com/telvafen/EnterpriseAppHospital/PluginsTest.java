/*
 * Calls the Notification and ScreenControl plugins the way Cordova does, on the web view of a
 * Hospital2 that JUnit builds afresh for each test method. Results come back as loadUrl calls of
 * javascript:cb(...), which page reads. The Notification test also plays the push server on port
 * 5225 and reads the service's login frames to see which user key the service logged in with.
 */
package com.telvafen.EnterpriseAppHospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.plugin.Notification;
import org.apache.cordova.plugin.ScreenControl;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Cordova plugins as Cordova calls them from the page of a started Hospital2. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Hospital2 activity = Robolectric.buildActivity(Hospital2.class).setup().get();

    private boolean call(CordovaPlugin plugin, String action, String args) throws Exception {
        // initialize runs before every execute, so one plugin object can be reused across calls.
        plugin.initialize(activity, activity.appView);
        return plugin.execute(action, new JSONArray(args), new CallbackContext("cb", activity.appView));
    }

    private String page() {
        return shadowOf(activity.appView).getLastLoadedUrl();
    }

    private static String loginKey(DataInputStream in) throws Exception {
        // Skips the frame length, checks the login command 10000, and reads the key by the length
        // short that precedes it.
        in.readShort();
        assertEquals(10000, in.readInt());
        return new String(in.readNBytes(in.readShort()), StandardCharsets.UTF_8);
    }

    @Test
    public void setUserKeyBindsTheServiceOnceThenLogsInAndOut() throws Exception {
        MyServiceR service = Robolectric.buildService(MyServiceR.class).create().get();
        // Registers the service's binder so the plugin's bindService reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MyServiceR.class), service.onBind(null));
        Notification plugin = new Notification();
        try (ServerSocket server = new ServerSocket()) {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", 5225));
            server.setSoTimeout(5000);

            assertTrue(call(plugin, "setUserKey", "[\"u42\"]"));
            assertEquals(MyServiceR.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            // Idling the main looper lets queued work, such as the service connection, run before
            // the test waits on accept.
            shadowOf(Looper.getMainLooper()).idle();
            DataInputStream first = new DataInputStream(server.accept().getInputStream());
            assertEquals("u42", loginKey(first));

            call(plugin, "setUserKey", "[\"u43\"]");
            DataInputStream second = new DataInputStream(server.accept().getInputStream());
            assertEquals("u43", loginKey(second));
            // A second key gives a new login on a new connection, yet the service stays bound only
            // once.
            assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

            // An empty key logs out. The server's side of the connection must then reach end of
            // stream, which readShort reports as an EOFException.
            call(plugin, "setUserKey", "[\"\"]");
            try {
                second.readShort();
                throw new AssertionError("still connected after logout");
            } catch (EOFException closed) {
            }
        }
    }

    @Test
    public void screenControlActsOnTheActivity() throws Exception {
        ScreenControl plugin = new ScreenControl();
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);

        assertTrue(call(plugin, "control", "[\"landscape\"]"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        call(plugin, "control", "[\"portrait\"]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // sendSms opens an SMS screen with no number and the body Hello.
        assertTrue(call(plugin, "sendSms", "[]"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Hello", sms.getStringExtra("sms_body"));

        assertTrue(call(plugin, "showKeyBoard", "[]"));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertTrue(call(plugin, "hideKeyBoard", "[]"));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // An action the plugin does not know returns false.
        assertFalse(call(plugin, "rotate", "[]"));
    }

    @Test
    public void screenControlHandsScreenSizeAndMacToThePage() throws Exception {
        ScreenControl plugin = new ScreenControl();

        assertTrue(call(plugin, "getScreen", "[]"));
        assertTrue(page().startsWith("javascript:cb("));
        // javascript:cb( is 14 characters. Cutting it and the closing bracket leaves a JSON string
        // literal, and wrapping that in [ ] lets JSONArray unquote it.
        String handed = new JSONArray("[" + page().substring(14, page().length() - 1) + "]").getString(0);
        // Width and height arrive as strings inside the JSON object.
        assertTrue(Integer.parseInt(new JSONObject(handed).getString("width")) > 0);
        assertTrue(Integer.parseInt(new JSONObject(handed).getString("height")) > 0);

        assertTrue(call(plugin, "getMac", "[]"));
        String mac = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        // The MAC comes back as a quoted JSON string in one call.
        assertEquals("javascript:cb(" + JSONObject.quote(mac) + ")", page());
    }
}
