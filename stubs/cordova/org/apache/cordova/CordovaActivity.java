// Stand-in for Cordova 3's CordovaActivity (no registry serves Cordova): only what the app calls.
// Integer properties are kept; only "splashscreen" is acted on ("loadUrlTimeoutValue" is not).
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class CordovaActivity extends Activity implements CordovaInterface {
    public CordovaWebView appView;

    private final Map<String, Integer> properties = new HashMap<String, Integer>();
    private View splashView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.init(this);
    }

    public void setIntegerProperty(String name, int value) {
        properties.put(name, value);
    }

    public void init() {
        appView = makeWebView();
        appView.setWebViewClient(makeWebViewClient(appView));
        appView.setWebChromeClient(new CordovaChromeClient(this, appView));
        setContentView(appView);
    }

    public CordovaWebView makeWebView() {
        return new CordovaWebView(this);
    }

    public CordovaWebViewClient makeWebViewClient(CordovaWebView webView) {
        return new CordovaWebViewClient(this, webView);
    }

    public void clearCache() {
        appView.clearCache(true);
    }

    public void loadUrl(String url) {
        Integer splash = properties.get("splashscreen");
        if (splash != null && splash != 0 && splashView == null) {
            ImageView image = new ImageView(this);
            image.setImageResource(splash);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            splashView = image;
            // Cordova 3 shows the splash in a separate Dialog. This stub lays it over the content
            // instead, so the content gains a second child until removeSplashScreen.
            addContentView(splashView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        appView.loadUrl(url);
    }

    void removeSplashScreen() {
        if (splashView != null) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
            splashView = null;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
