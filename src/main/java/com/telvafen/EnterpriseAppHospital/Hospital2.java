/*
 * Cordova activity that hosts the app's web UI and links it to Android. `onCreate` reads a "json"
 * extra and sets a one-hour load timeout. It then initializes Cordova and exposes `getJSON` to
 * page script. Next it installs a URL-filtering web view client and a chrome client, loads the
 * configured start URL and registers a broadcast receiver that runs the page's `checkNew()`. When
 * the page shows a custom view, the chrome client switches to landscape full screen and sets
 * `screenFlag`. A later key press or hiding the view returns the activity to portrait.
 * `getInstance` exposes the most recently created activity, and `conn` stores the bound service as
 * an `IStockQuoteService` in `iService`.
 */
package com.telvafen.EnterpriseAppHospital;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;

public class Hospital2 extends CordovaActivity {
	
	/**
	 * Assigned as the last step of `onCreate`, so it stays null until the first instance finishes
	 * creating.
	 */
	private static Hospital2 mEnterpriseApp = null;
	/**
	 * Holds the "json" extra, or null when the launching intent has none; `getJSON` turns null
	 * into "".
	 */
	private String jsonStr = null;
	
	/**
	 * Set to 1 at the end of `onCreate` and reset to 0 by `onStart` or `onNewIntent`.
	 */
	private int mainRun = 0;
	
	private FrameLayout frameLayout = null;
	private WebView webView = null;
	
	private WebChromeClient chromeClient = null;
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack=null;
	
	/**
	 * 1 while a custom view holds the screen in landscape full screen, 0 otherwise; shared by the
	 * chrome client and `onKeyDown`.
	 */
	private int screenFlag = 0;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	Bundle bundle = getIntent().getExtras();
    	if (bundle != null) {
    		jsonStr = bundle.getString("json");
    	}
    	
    	// 3600000 ms is one hour, set as the page load timeout before Cordova is created.
    	super.setIntegerProperty("loadUrlTimeoutValue", 3600000);
        super.onCreate(savedInstanceState);
        super.init();
        mainRun = 1;
        JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
        // Page script reaches this object as `ApplicationFunction`, for example
        // `ApplicationFunction.getJSON()`.
        appView.addJavascriptInterface(myJavaScriptInterface,"ApplicationFunction");
   
        super.setIntegerProperty("splashscreen", R.drawable.splash);
        super.clearCache();
        // Replaces whatever client `init` installed with the filtering client built by
        // `makeWebViewClient`.
        appView.setWebViewClient(makeWebViewClient(appView));
        appView.setWebChromeClient(new MyChromeClient(this, appView));
        
        Random generator = new Random();
        generator.nextInt();
        
        String startUrl = Config.getStartUrl();
        
        Log.e("tag", startUrl);
        super.clearCache();
        super.loadUrl(startUrl);
        // Each `onCreate` registers a fresh receiver for this action, and every matching broadcast
        // calls `checkNew()` on this activity.
        registerReceiver(new MsgReceiver(), new IntentFilter("com.telvafen.EnterpriseAppHospital.RECEIVER"));
        
        mEnterpriseApp = this;
    }

    /**
     * Returns true for every key, so no key reaches the default handling, including Back. The key
     * only leaves full screen when a custom view set `screenFlag`.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.e("tag", KeyEvent.keyCodeToString(keyCode));
    	if (1 == screenFlag) {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        // With `FLAG_FULLSCREEN` as the mask and 0 as the value, only the full-screen bit is
	        // cleared and other window flags stay as they are.
	        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        screenFlag = 0;
    	}
        return true;
    }
    
    @Override
    protected void onStart() {
        if (1 == mainRun) {
            mainRun = 0;
        }
        
        // `onNewIntent` does not call `setIntent`, so `getIntent()` still returns the intent that
        // started the activity.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
    		jsonStr = bundle.getString("json");
        }
        
        super.onStart();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        if (1 == mainRun) {
        	mainRun = 0;
        }
    }
    

	public static Hospital2 getInstance() {
		return mEnterpriseApp;
	}

	
	
	/**
	 * Runs the page's global `checkNew()` through a javascript: URL, so the loaded page must
	 * define that function.
	 */
	public void checkNew() {
		appView.loadUrl("javascript:checkNew()");
	}
	
	@Override
    public CordovaWebView makeWebView() {
        return new MyWebView(Hospital2.this);
    }
    
    @Override
    public CordovaWebViewClient makeWebViewClient(final CordovaWebView webView) {
        final Pattern pattern = Pattern.compile("^file://[^/].*$");
        CordovaWebViewClient ret;
        
        // Below API 11 the base Cordova client is used, otherwise the `IceCream` variant. Both
        // apply the same URL filter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ret = new CordovaWebViewClient(Hospital2.this, webView) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                	
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.matches()) {
                        Log.i("tag", "swallowing url '" + url + "'");
                        // Returning true marks the URL as handled, so the WebView loads nothing
                        // for it.
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                
            };
        } else {
            ret = new IceCreamCordovaWebViewClient(Hospital2.this, webView) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.matches()) {
                        Log.i("tag", "swallowing url '" + url + "'");
                        
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                
            };
        }
        
        return ret;
    }
    
    public class MyChromeClient extends CordovaChromeClient {

        public MyChromeClient(CordovaInterface ctx, CordovaWebView app) {
            super(ctx, app);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.e("tag", "showcustomview");
            
            // `cordova.getActivity()` is this activity, so the orientation and window flags change
            // on `Hospital2` itself.
            cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
            cordova.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
            // Set before calling super so that `onKeyDown` can restore portrait later.
            screenFlag = 1;
            super.onShowCustomView(view, callback);
            Log.e("tag", "ssssss");
        }

        @Override
        public void onHideCustomView() {
            Log.e("tag", "hide custom view");
            cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            cordova.getActivity().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
            screenFlag = 0;
            super.onHideCustomView();
        }

         @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
             Log.e("tag", consoleMessage.message() + " at " +
                consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
            return super.onConsoleMessage(consoleMessage);
        }
        
        public void onCompletion(MediaPlayer mp) {
            Log.d("tag", "Video completo");
        }

    }
    
    public class MyWebViewClient extends CordovaWebViewClient {
    
    	public MyWebViewClient(CordovaInterface cordova, CordovaWebView view) {
    		super(cordova, view);
		}
    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	 	   Log.e("tag", url);
	 	   // Logs the match index: 0 when the URL starts with the bundled start page path, -1 when
	 	   // it does not contain it.
	 	   Log.e("tag", String.valueOf(url.indexOf("file:///android_asset/www/index.html")));
	    }
    }
    
    public class JavaScriptInterface {  
        Context mContext;  
        JavaScriptInterface(Context c) {  
            mContext = c;  
        }
        
        /**
         * Returns "" rather than null so page script always receives a string.
         */
        public String getJSON() {
        	
        	if (jsonStr == null) {
        		return "";
        	}
        	
        	return jsonStr;
        }
    }
    
    /**
     * Built by `makeWebView` as Cordova's web view; it logs each child view added or removed and
     * then defers to the base behaviour.
     */
    public class MyWebView extends CordovaWebView {

		public MyWebView(Context context) {
			super(context);
		}
		
		@Override
		public void onChildViewAdded(View parent, View child) {
			
			Log.e("tag", "add");
			super.onChildViewAdded(parent, child);
			
		}
		
		@Override
		public void onChildViewRemoved(View parent, View child) {
			
			Log.e("tag", "remove");
			super.onChildViewRemoved(parent, child);
		}
	}
    
    public class MsgReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		checkNew();
    	}
    }
    
    /**
     * Null until `onServiceConnected` runs for `conn`.
     */
    public IStockQuoteService  iService = null;
	private ServiceConnection conn = new ServiceConnection()   //绑定远程service 
	{ 
		      @Override 
		      public void onServiceConnected(ComponentName name, IBinder service) 
		     { 
		    	  // `asInterface` returns the local stub when the service runs in this process, a
		    	  // `Proxy` otherwise, and null for a null binder.
		    	  iService = IStockQuoteService.Stub.asInterface(service); 
		           try
		          {
		        	   Log.v("tag", "come on");
		          }
		           catch(Exception e)
		          {
		        	   Log.e("tag","调用出错！"); 
		                       e.printStackTrace();
		          } 
		       } 
		        
		      @Override 
		     public void onServiceDisconnected(ComponentName name) 
		    {
		                    // Only logs; `iService` keeps its last reference after a disconnect.
		                    Log.i("tag","释放Service"); 
		    } 
    }; 
}
