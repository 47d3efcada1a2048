// Stand-in for Cordova 3's CordovaInterface (no registry serves Cordova): only what the app calls.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();
}
