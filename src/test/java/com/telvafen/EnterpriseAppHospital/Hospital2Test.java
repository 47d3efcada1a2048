/*
 * Checks Hospital2 under Robolectric. Each test builds a resumed activity through start and then
 * drives its web view's clients by hand, because Robolectric's web view runs no page. The tests
 * cover the start page and splash, the json extra the page reads through ApplicationFunction, and
 * the chrome client's fullscreen video mode. They also cover which URLs the link client keeps from
 * loading and the broadcast that makes the page check for new messages.
 */
package com.telvafen.EnterpriseAppHospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.apache.cordova.IceCreamCordovaWebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Hospital2Test {

    /**
     * setup takes the activity through create, start, resume and visible. A null intent leaves
     * Robolectric to supply a default one, which has no json extra.
     */
    private static Hospital2 start(Intent intent) {
        return Robolectric.buildActivity(Hospital2.class, intent).setup().get();
    }

    /**
     * True when the FLAG_FULLSCREEN bit is set in the window's layout flags.
     */
    private static boolean fullscreen(Hospital2 activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void startLoadsTheStartPageUnderTheSplashUntilItHasFinished() {
        Hospital2 activity = start(null);
        ShadowWebView web = shadowOf(activity.appView);
        ViewGroup content = activity.findViewById(android.R.id.content);

        assertTrue(activity.appView instanceof Hospital2.MyWebView);
        assertTrue(web.getWebViewClient() instanceof IceCreamCordovaWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof Hospital2.MyChromeClient);
        assertTrue(web.wasClearCacheCalled());
        assertEquals("file:///android_asset/www/index.html", web.getLastLoadedUrl());
        // Before the page has finished, the content holds 2 children: the web view and the splash
        // laid over it.
        assertEquals(2, content.getChildCount());

        // Robolectric never finishes a page, so the test calls onPageFinished itself. The splash
        // must then go, leaving the web view as the only child.
        web.getWebViewClient().onPageFinished(activity.appView, web.getLastLoadedUrl());
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) == activity.appView);
    }

    @Test
    public void pageGetsTheJsonExtraOrAnEmptyString() {
        Intent intent = new Intent().putExtra("json", "{\"title\":\"Ward 3\"}");
        Hospital2.JavaScriptInterface withExtra = (Hospital2.JavaScriptInterface)
                shadowOf(start(intent).appView).getJavascriptInterface("ApplicationFunction");
        Hospital2.JavaScriptInterface without = (Hospital2.JavaScriptInterface)
                shadowOf(start(null).appView).getJavascriptInterface("ApplicationFunction");

        assertEquals("{\"title\":\"Ward 3\"}", withExtra.getJSON());
        // Without the extra the page gets an empty string, not null.
        assertEquals("", without.getJSON());
    }

    @Test
    public void customViewTurnsLandscapeFullscreenUntilHiddenOrAKey() {
        Hospital2 activity = start(null);
        WebChromeClient chrome = shadowOf(activity.appView).getWebChromeClient();
        View video = new View(activity);
        // A one-element array, because the lambda can only capture an effectively final local but
        // may change an element.
        boolean[] hidden = {false};

        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(fullscreen(activity));
        assertNotNull(video.getParent());

        chrome.onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(fullscreen(activity));
        assertNull(video.getParent());
        // Hiding must also run the callback that was handed to onShowCustomView.
        assertTrue(hidden[0]);

        chrome.onShowCustomView(new View(activity), () -> { });
        // Back while a custom view is showing is consumed (true) and leaves fullscreen just as
        // hiding does.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(fullscreen(activity));
    }

    @Test
    public void linkClientSwallowsFileHostUrlsOnly() {
        Hospital2 activity = start(null);
        WebViewClient client = shadowOf(activity.appView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(activity.appView, "file://host/page.html"));
        assertFalse(client.shouldOverrideUrlLoading(activity.appView, "file:///android_asset/www/index.html"));
    }

    @Test
    public void unreadBroadcastTellsThePage() {
        Hospital2 activity = start(null);

        activity.sendBroadcast(new Intent("com.telvafen.EnterpriseAppHospital.RECEIVER"));
        // The broadcast is queued on the main looper; idling the looper runs the activity's
        // receiver.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:checkNew()", shadowOf(activity.appView).getLastLoadedUrl());
    }
}
