// Stand-in for Cordova 3's CordovaChromeClient (no registry serves Cordova): shows a custom (video)
// view over the web view and removes it again.
package org.apache.cordova;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Adds a custom view full-size to the web view's parent without hiding the web view; hiding
 * removes it and notifies its callback.
 */
public class CordovaChromeClient extends WebChromeClient {
    protected final CordovaInterface cordova;
    private final CordovaWebView appView;
    private View customView;
    private CustomViewCallback customViewCallback;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) appView.getParent()).addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        customView = null;
        customViewCallback.onCustomViewHidden();
    }
}
