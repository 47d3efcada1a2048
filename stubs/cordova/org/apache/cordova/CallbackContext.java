// Stand-in for Cordova 3's CallbackContext (no registry serves Cordova): hands a result to the page
// by calling the page's function named by the callback id.
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(String message) {
        // Cordova sends a plugin result through its bridge; this stub loads a javascript call
        // instead.
        webView.loadUrl("javascript:" + callbackId + "(" + JSONObject.quote(message) + ")");
    }
}
