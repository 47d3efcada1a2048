/*
 * A Cordova plugin passes a user key to a background service through a remote interface. On
 * "setUserKey", execute stores the key. If there is no service proxy yet, it starts and binds the
 * service, and the connection callback sends the stored key once the bind completes. If a proxy
 * exists, execute calls it directly. An empty key calls logout instead of setUserKey.
 */
package org.apache.cordova.plugin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.telvafen.EnterpriseAppHospital.IStockQuoteService;
import com.telvafen.EnterpriseAppHospital.MyServiceR;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Notification extends CordovaPlugin {
	
	/**
	 * Written by execute and read later by onServiceConnected, so the callback sends whichever key
	 * was stored last.
	 */
	private String userKey;
	private int sflag = 0;
	/**
	 * Stays null until onServiceConnected assigns the proxy; execute binds only while it is null.
	 */
	public IStockQuoteService iService = null;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.v("tag", action);

        if(action.equals("setUserKey")) {
        	
			this.userKey = args.getString(0);

        	// 如果服务没有绑定 则绑定服务
			if(null == iService ) {
				// The key is not sent here; onServiceConnected sends it after the bind completes.
				bindMyService();
			} else {
				
				try {
					//如果服务已经绑定 则注册
					//空key表示注销
					if("".equals(userKey)){
						Log.v("tag", "logout");
						iService.logout();
					} else {
						iService.setUserKey(userKey);
					}
					  } catch (Exception e) {
					   e.printStackTrace();
					  }
			}

            // Returns true even when the remote call throws or the bind is still pending, and the
            // callbackContext gets no result.
            return true;
        }

		return false;
    }

    ///////////////bind service///////////////////////
    private void bindMyService(){
		Intent intent = new Intent(cordova.getActivity(), MyServiceR.class);  
		// Starting the service before binding keeps it running after this binding is released.
		cordova.getActivity().startService(intent);
		cordova.getActivity().bindService(intent, conn, Service.BIND_AUTO_CREATE);  
	}

	private ServiceConnection conn =new ServiceConnection(){  
        @Override  
        public void onServiceConnected(ComponentName name, IBinder service) {  
               iService = IStockQuoteService.Stub.asInterface(service);

               // If the remote call throws, this stays true and the log reports true.
               boolean result = true;  

			   try {
				Log.v("tag", "come on");
				Log.v("tag", userKey);
				if("".equals(userKey)){
					Log.v("tag", "logout");
					result = iService.logout();
				}else{

					result = iService.setUserKey(userKey); 

				}
				  }catch (Exception e) {  
						   Log.e("tag", "调用出错！");  
						   e.printStackTrace();  
				  }  
			  
			  sflag = 1;

			   Log.e("tag", "返回数值为："+result);  
        }  
  
        @Override  
        public void onServiceDisconnected(ComponentName name) {  
		   Log.i("tag", "释放Service"); 
        }  
          
     };  
}
