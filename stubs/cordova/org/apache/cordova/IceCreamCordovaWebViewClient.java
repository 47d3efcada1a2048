// Stand-in for Cordova 3's IceCreamCordovaWebViewClient (no registry serves Cordova): the client
// for API 11 and later; it behaves as its parent here.
package org.apache.cordova;

public class IceCreamCordovaWebViewClient extends CordovaWebViewClient {
    public IceCreamCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }
}
