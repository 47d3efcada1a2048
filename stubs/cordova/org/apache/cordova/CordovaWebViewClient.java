// Stand-in for Cordova 3's CordovaWebViewClient (no registry serves Cordova): lets each URL load (as
// WebViewClient does) and removes the splash screen once a page has finished.
package org.apache.cordova;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Unlike Cordova, URLs never reach plugins here.
 */
public class CordovaWebViewClient extends WebViewClient {
    protected final CordovaInterface cordova;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (cordova.getActivity() instanceof CordovaActivity) {
            ((CordovaActivity) cordova.getActivity()).removeSplashScreen();
        }
    }
}
