/*
 * Runs a background service that reads connection settings from a bundled set.json asset, keeps a
 * TCP connection to a push server authenticated by a user key, and turns pushed messages into
 * system notifications. startService loads the settings and may call login. login stores the key,
 * opens the socket on a new thread and reports activity and a token over HTTP. Once connected, a
 * heartbeat timer writes a packet every 10 s and a receiver thread reads framed messages, while a
 * check timer reconnects every 10 s while offline. These threads share the socket, the stream
 * fields, netWorkFlag and userKey.
 */
package com.telvafen.EnterpriseAppHospital;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyServiceR extends Service {

	static final String TAG = "MyService";

	private Thread  mSendThread;
	
	private Thread  mReceiverThread;
	
	private Thread mNetThread;
	
	private Timer timer;
	
	private DataOutputStream dos;
	
	private DataInputStream dis;
	
	/**
	 * Empty means logged out: connectToServer opens no socket and CheckNetwork does not retry
	 * while it is empty.
	 */
	private String userKey="";
	
	private String url="";
	
	private int port=0;
	
	private String filePath="";
	
	/**
	 * Set to 1 by the login thread after the login frame is flushed; reset to 0 by
	 * connectToServer, stop and a failed heartbeat write.
	 */
	private int netWorkFlag=0;//0:offline;1:online
	
	private String networkDomain="";
	
	private Socket socket;
	
	private Thread mCheckNetworkThread=null;
	
	private PrintStream output;
	// 建立intent
	private Intent intent = new Intent("com.telvafen.EnterpriseAppHospital.RECEIVER");
	
	/**
	 * Date in yyyy-MM-dd form of the last successful activity report; it stays empty until
	 * sendActive first loads it from the sendactive file.
	 */
	private String lastSend = "";
	@Override
	public IBinder onBind(Intent arg0) {
		return new MyServiceImpl();
	}
	/**
	 * Binder handed to clients; both calls act on the single service instance's shared connection
	 * state.
	 */
	public class MyServiceImpl extends IStockQuoteService.Stub {

		@Override
		public boolean setUserKey(String userKey) throws RemoteException {
			return login(userKey);
		}

		@Override
		public boolean logout() throws RemoteException {
			// Logging in with an empty key closes the current connection and stops CheckNetwork
			// retrying; stop() then closes the streams and cancels the heartbeat.
			login("");
			stop();
			return true;
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// The flag starts at 0, so on creation the settings are loaded and the check timer is
		// started.
		if (netWorkFlag ==0) {
			startService();
			sendActive();
			Log.e("tag", "b1");
			// The runnable cancels any earlier checkTimer before scheduling a new one, so a
			// repeated start replaces the timer.
			mCheckNetworkThread = new Thread(mCheckNetworkRunnable);
        	mCheckNetworkThread.start();
        	Log.e("tag", "b2");
		}
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start while offline reloads the settings, may log in again and restarts the
		// reconnect check.
		if (netWorkFlag ==0) {
			startService();
			sendActive();
			Log.e("tag", "b1");
			mCheckNetworkThread = new Thread(mCheckNetworkRunnable);
        	mCheckNetworkThread.start();
        	Log.e("tag", "b2");
		}
	}

	@Override
	public void onDestroy() {
		// stop() cancels only the heartbeat timer, so the check timer is cancelled here as well.
		stop();
		if (checkTimer != null)
			checkTimer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Returns false without notifying if the message is not a JSON object with a title, or if the
	 * history cannot be updated. Tapping the notification opens Hospital2 with the raw message as
	 * the json extra.
	 */
	private boolean showNotification(String info) {
		
		String message;
		try{
			JSONTokener jt = new JSONTokener(info);
			JSONObject messageObj = (JSONObject)jt.nextValue();
			message= messageObj.getString("title");
			
			String jsonTemp = this.getOldJSON();
			
			JSONObject tempObj;
			
			 // For example, a stored {"old_notification":[A]} plus message B becomes
			 // {"old_notification":[A,B]}. An empty file starts a new one-element array.
			 if(!jsonTemp.equals("")){			
				 tempObj = (JSONObject)new JSONTokener(jsonTemp).nextValue();			
				 JSONArray tempArray = tempObj.getJSONArray("old_notification");
				 tempArray.put(messageObj);
				 tempObj.put("old_notification", tempArray);
			 }else{
				 tempObj = new JSONObject();
				 JSONArray oldNotification = new JSONArray ();
				 oldNotification.put(messageObj);
				 tempObj.put("old_notification", oldNotification);
			 }
			 
			 jsonTemp = tempObj.toString();
			 
			 this.setOldJSON(jsonTemp);
			
		}catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, message,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;

		CharSequence contentTitle = message;
		CharSequence contentText = message;
		Intent notificationIntent = new Intent(this, Hospital2.class);
		Bundle bundle = new Bundle();
		bundle.putString("json", info);
		notificationIntent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);
		// With the fixed id 0, each new message replaces the notification that is already shown.
		notificationManager.notify(0, notification);
		
		//发送广播给ui提示更新未读信息数目
		intent.putExtra("todo", 1);
		//发送广播
		sendBroadcast(intent);
		
		return true;
	}
	/**
	 * Closes the current streams and socket and marks the service offline, then starts
	 * mNetRunnable if a key is set. The socket opens on that thread, so returning true does not
	 * mean the connection is up.
	 */
	private boolean connectToServer(){
		try{
			if(timer !=null)
				timer.cancel();
			if(dos!=null)
				dos.close();
			if(dis!=null)
				dis.close();
			if(socket!=null)
				socket.close();
			netWorkFlag=0;
			
		}catch(Exception e){}
		
		try{
			if (!this.userKey.equals("") ) {

				//发送登录验证包
				mNetThread = new Thread(mNetRunnable);
				mNetThread.start();
			}
		}catch(Exception e){}
		
		return true;
	}
	/**
	 * The key must be stored before auth() starts the network thread that reads it. sendActive and
	 * sendToken run on the calling thread and use the key as uid.
	 */
	private boolean login(String userkey){
		
		//save userkey
		this.userKey=userkey;
		auth();
		sendActive();
		sendToken();
		return true;
	
	}
	private void auth(){
		this.connectToServer();
	}	
	/**
	 * Any exception ends the block, so netWorkFlag and the heartbeat timer are reset only if all
	 * three closes succeed.
	 */
	private void stop(){
		try{
			dis.close();
			dos.close();
			socket.close();
			netWorkFlag=0;
			heartbeatTimer.cancel();
		}catch(Exception e){}
	}
	private String getSetInfo()  
    {  
        FileReadAndWrite fra = new FileReadAndWrite(); 
        Context ctx = this.getApplicationContext();
        String res = fra.readFromAsset(ctx, "www/json/set.json");  
  
        return res;  
    }  
	
	/**
	 * The user_id file lives under the configured local_path. A read from the data directory is
	 * used when the SD-card read does not give a result.
	 */
	private String getUserKeyFromSD(String dir){
		FileReadAndWrite fra = new FileReadAndWrite();
		
		Context ctx = this.getApplicationContext();
		Log.e("tag", dir+"user_id");
		String res = fra.readFromSDCart(dir+"user_id");
		Log.e("tag", res.length()+"a");
		if("" == res){
			res = fra.readFromDataDir(ctx,dir+"user_id");
		}
		return res;
	}
	
	private String getOldJSON(){
		
        FileReadAndWrite fra = new FileReadAndWrite();  
      
        Context ctx = this.getApplicationContext();
        String res = fra.readFromSDCart(this.filePath+"notification.json");  
        if("" == res){
        	res = fra.readFromDataDir(ctx,this.filePath+"notification.json");
        }
      
        return res;  
	}
	
	/**
	 * Writes the history and then a notification_flag file holding "true". Each file goes to the
	 * SD card first and to the app data directory only if the SD write reports failure.
	 */
	private void setOldJSON(String content){
		
		FileReadAndWrite fra = new FileReadAndWrite();

	    boolean res = fra.writeToSDCart(this.filePath+"notification.json",this.filePath,content);
	    Context ctx = this.getApplicationContext();
	    if(!res){
	    	fra.writeToDataDir(ctx,this.filePath+"notification.json",content);
	    }
	    
	    res = fra.writeToSDCart(this.filePath+"notification_flag",this.filePath,"true");
	    if(!res){
	    	fra.writeToDataDir(ctx,this.filePath+"notification_flag","true");
	    }
	}
	
	/**
	 * Fills url, port, filePath and networkDomain from set.json, then logs in with the key stored
	 * on disk. The false result comes only from the empty-settings branch; parse errors are
	 * printed and still return true.
	 */
	private boolean startService(){
		boolean res=true;
		String server_host = "";
		int server_port = 0;
		String jsonStr = getSetInfo(); 
		if(""==jsonStr){
			res=false;
		}
		else{
			try{
				JSONTokener jt = new JSONTokener(jsonStr);
				JSONObject settings = (JSONObject)jt.nextValue();				
				String dir = settings.getString("local_path");
				server_host = settings.getString("notification_server");
				server_port = settings.getInt("notification_server_port");
				networkDomain=settings.getString("network_demoin");
				this.url = server_host;
				this.port = server_port;
				this.filePath = dir;
				// This read has to come after filePath is known, because the path comes from
				// local_path.
				String server_userkey = getUserKeyFromSD(dir);
				
				Log.e("tag", url+port+server_userkey);
				if("" != server_userkey && userKey != server_userkey){
					login(server_userkey);
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return res;
	}
	/**
	 * Only reloads the settings and may log in; it does not close a connection that is already
	 * open.
	 */
	public void connect(){
		startService();
	}
	/*------------------------
	 * 	
	 * 发送登录验证包线程
	 * 
	 * ------------------------
	 * */
	private Runnable mNetRunnable = new Runnable(){
		@Override
		public void run() {
			try{
				socket = new Socket();
				// 3000 ms connect timeout. On failure netWorkFlag stays 0, so CheckNetwork retries
				// on its next tick.
				socket.connect(new InetSocketAddress(url, port), 3000);
			
				dos = new DataOutputStream(socket.getOutputStream());
			
				dis = new DataInputStream(socket.getInputStream());
			
				// Login frame: short length, int command 10000, short key length, then the key
				// bytes. The length counts 4 + 2 bytes plus the key, so a 5-char key gives 11.
				// writeBytes keeps only the low byte of each char.
				short userKeyLen = (short) userKey.length();
			
				dos.writeShort(userKeyLen + 6);
			
				dos.writeInt(10000);
			
				dos.writeShort(userKeyLen);
			
				dos.writeBytes(userKey);
			
				dos.flush();
				
				
				// The service is marked online without waiting for any reply from the server.
				netWorkFlag=1;//设置标志为链接状态
			
				//初始化并启动发送心跳包线程
				mSendThread = new Thread(mHeartbeatRunnable);
				mSendThread.start();
				//上面是发送过程，下面是接受过程
				//初始化并启动接受返回
				mReceiverThread = new Thread(mReceiveRunnable);
				mReceiverThread.start();
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}	
	};
	/*------------------------
	 * 	
	 * 发送心跳包线程
	 * 
	 * ------------------------
	 * */
	private Timer heartbeatTimer = null;
	/**
	 * Cancelling any previous heartbeatTimer keeps one heartbeat schedule per connection.
	 */
	private Runnable mHeartbeatRunnable = new Runnable(){
		@Override
		public void run() {
			try{
				if(heartbeatTimer !=null)
					heartbeatTimer.cancel();
				
				heartbeatTimer = new Timer();
				
				// The first beat comes 10 s after connecting, then one every 10 s.
				heartbeatTimer.schedule(new HeartbeatTask(), 10000,10000);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}	
	};

	private Timer checkTimer= null;
	private Runnable mCheckNetworkRunnable = new Runnable(){
		@Override
		public void run() {
			try{
				if(checkTimer !=null){
					checkTimer.cancel();
				}
				
				checkTimer=new Timer();
				checkTimer.schedule(new CheckNetwork(), 10000,10000);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
		
		
	};
	
	class CheckNetwork extends TimerTask {
		@Override

		public void run() {
			Log.e("tag", "check"+netWorkFlag+userKey);
			// Reconnects only while offline and with a user key set.
			if(netWorkFlag == 0 && !userKey.equals("")){
				connectToServer();
			}
		}
	}
	/*----------------------------------------
	 * 
	 *用TimerTask来（每10s中发送一次数据包）
	 * 
	 * ----------------------------------------
	 * */
	class HeartbeatTask extends TimerTask {
		@Override
		public void run() {
			try{
				// Heartbeat frame: a length of 4 covers just the int command 10001, so 6 bytes go
				// out in total.
				dos.writeShort(4);
			
				dos.writeInt(10001);
	
				dos.flush();
	
				Log.e("tag", "head");
			}catch(Exception e){
				// A failed write marks the service offline so CheckNetwork reconnects within 10 s;
				// cancelling heartbeatTimer stops this task's own schedule.
				netWorkFlag=0;//设置标志为离线
				try{
					dis.close();
					dos.close();
					socket.close();
					heartbeatTimer.cancel();
				}catch(Exception e1){};
			}
			
			
			// Runs on every tick, and returns early once lastSend holds today's date.
			sendActive();
			
		}
	}
	
	private Runnable mReceiveRunnable = new Runnable(){
		@Override
		public void run() {
			try {
				// Each frame starts with a short length, and a length of 0 ends the loop. Only
				// command 11001 has its payload read here. On a read error the thread ends without
				// changing netWorkFlag.
				short len = dis.readShort();
	
				
				while (len != 0) {
	
					int cmd = dis.readInt();
					if (cmd == 11001) {
	
						// （返回的是个字符串，所以要取得）真实数据的长度
	
						int messageLen = dis.readUnsignedShort();
	
						// 建立字节数组
	
						byte[] bytes = new byte[messageLen];
	
						// 由流读入字节数组
	
						dis.readFully(bytes, 0, messageLen);
	
						// 字节数组转化为string类型
	
						String messageString = new String(bytes);
	
						// 此方法用来显示PUSH服务器发来的消息
	
						showNotification(messageString);
						
					}
	
					// loop
	
					len = dis.readShort();
	
				}
	
			} catch (Exception ex) {
	
			}
		}	
	};
	
	/*-------------------------
	 * 活跃度发送
	 * 一天只发一次
	 --------------------------*/
	private boolean sendActive(){
		// On the first call, lastSend is loaded from the sendactive file, and the request is
		// skipped if that file already holds today's date in the default time zone.
		try{
			if(lastSend.equals("")){
				FileReadAndWrite fra = new FileReadAndWrite();
	
				String res = fra.readFromSDCart(this.filePath+"sendactive");
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date dateDate = new Date();
				String dateString = formatter.format(dateDate);
				lastSend = res;
				if (dateString.equals(res)) {
					return false;
				}
			}
			
		}catch(Exception ex){ex.printStackTrace();}
		
		try{
			FileReadAndWrite fra = new FileReadAndWrite();
			Date dateDate = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = formatter.format(dateDate); 
			if (dateString.equals(lastSend)) {
				return false;
			}
			// The date is saved to the file and to lastSend only on HTTP 200, so any other result
			// is retried on the next call.
			String sendUrl = networkDomain+"send_active.php?client_id=1&uid="+userKey;
			URL url = new URL(sendUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setDoOutput(true);
			con.getOutputStream().close();
			int code = con.getResponseCode();
			con.disconnect();
			if (HttpURLConnection.HTTP_OK == code) {
				fra.writeToSDCart(this.filePath+"sendactive", this.filePath, dateString);
				lastSend = dateString;
			}
		}catch(Exception ex){ex.printStackTrace();}
		// True covers both a sent report and a failed request.
		return true;
	}
	/*-------------------------
	 * 发送设备token
	 --------------------------*/	
	private boolean sendToken(){
		
		try{
		// The token parameter is sent with no value, and any failure is ignored.
		String sendUrl = networkDomain+"set_apns_token.php?uid="+userKey+"&token=";
		URL url = new URL(sendUrl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("GET");
		con.setDoOutput(true);
		con.getOutputStream().close();
		con.getResponseCode();
		con.disconnect();
		}catch(Exception ex){}
		return true;
	}

}
