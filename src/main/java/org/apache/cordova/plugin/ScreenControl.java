/*
 * A Cordova plugin maps action strings to device helpers: locking screen orientation, reading the
 * visible window size, reading the Wi-Fi MAC address, opening an SMS composer, and showing or
 * hiding the soft keyboard. Recognised actions return true. Only getScreen and getMac send a
 * result through the callback; the other actions finish without calling it. Unknown actions return
 * false, so Cordova treats them as unsupported.
 */
package org.apache.cordova.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ScreenControl extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("control")) {
            // The first argument names the orientation; any value other than "landscape" gives
            // portrait.
            String message = args.getString(0);
            this.control(message);
        }else if(action.equals("getScreen")){
            getScreen(callbackContext);
            return true;
        }else if(action.equals("getMac")){
            getMac(callbackContext);
            return true;
        }else if(action.equals("sendSms")){
            sendSMS();
        }else if(action.equals("showKeyBoard")){
            showKeyBoard();
            return true;
        }else if(action.equals("hideKeyBoard")){
            hideKeyBoard();
        }else{
            return false;
        }
        return true;
    }

    private void control(String message){
        Activity mActivity = this.cordova.getActivity();
        // Portrait is set unconditionally first, then the branch below applies the final
        // orientation.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (message.equals("landscape"))
        {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else
        {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    private void getScreen(CallbackContext callbackContext){
        Activity mActivity = this.cordova.getActivity();
        View v = mActivity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        Rect rect = new Rect();
        // The visible display frame leaves out areas covered by system bars or an open soft
        // keyboard, so the height shrinks while the keyboard is shown.
        v.getWindowVisibleDisplayFrame(rect);
        int width = rect.width();
        int height = rect.height();
        // For a 1080 by 1704 frame, this sends {"width":"1080","height":"1704"}. The numbers are
        // quoted, and the whole object goes back as a string, not a JSON object.
        String outStr = "{\"width\":\""+width+"\",\"height\":\""+height+"\"}";
        callbackContext.success(outStr);
    }

    private void getMac(CallbackContext callbackContext) {
        WifiManager wifi = (WifiManager) this.cordova.getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The MAC string is passed to the caller unchanged.
        String mac = info.getMacAddress();
        callbackContext.success(mac);
    }

    private void sendSMS() {
        Activity mActivity = this.cordova.getActivity();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // "smsto:" with no number opens the composer without a recipient, prefilled with the fixed
        // body "Hello".
        intent.setData(Uri.parse("smsto:"));
        intent.putExtra("sms_body", "Hello");
        mActivity.startActivity(intent);
    }

    private void showKeyBoard() {
        InputMethodManager mInputMethodManager = (InputMethodManager) this.cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.showSoftInput(webView,InputMethodManager.SHOW_IMPLICIT);
        // A second request with no flags follows the implicit one.
        mInputMethodManager.showSoftInput(webView,0);
    }

    private void hideKeyBoard() {
        InputMethodManager mInputMethodManager = (InputMethodManager) this.cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window that holds the web view.
        mInputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(),0);
    }
}
