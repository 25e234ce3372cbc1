/*
 * Performs one HTTP request on a background thread and hands the parsed JSON result back through a
 * Handler to a callback interface. start() runs run(), which calls sendRequest(); sendRequest()
 * uses openConnection to get either a proxied or a direct connection. The response body is then
 * screened by checkResponse and passed to requestFinish or requestError, which post a message that
 * handleMessage turns into a callback. The Handler is bound to the thread that constructs this
 * object, so both callback methods run on that thread. If the thread is cancelled before the
 * request starts, callbackFailed is still delivered.
 */
package com.gq.np.yzfy.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.gq.np.yzfy.android.base.ResultCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRequestThread extends Thread implements Handler.Callback {
	private static String TAG = "HttpThread";
	private static int MAX_LENGTH = 10*1024*4;
	
	/**
	 * sendRequest reads these for every connection, so changing them affects only requests sent
	 * afterwards; values are in milliseconds (30000).
	 */
	public static int READ_TIMEOUT = 1000 * 30;
	public static int CONNECTION_TIMEOUT = 1000 * 30;

	private boolean boolCanceled = false;
	/**
	 * Allows exactly one retry after a 408 response; it is cleared before the retry, so the nested
	 * sendRequest call cannot retry again.
	 */
	private boolean boolCanRetry = true;

	private String httpURL = "";
	private JSONObject postData = null;
	private HttpRequestCallback httpCallback = null;
    private Context mContext = null;
	
	private Handler msgHandler = null;
	
	public HttpRequestThread(String url, HttpRequestCallback cb, JSONObject json, Context context){
	    this.httpURL = url;
		this.postData = json;
		this.httpCallback = cb;
		this.mContext = context;

		// Handler(Callback) binds to the current thread's Looper, so this constructor must run on
		// a thread that has one, or it throws.
		msgHandler = new Handler(this);
		
		Log.i(TAG, "url = " + url + ", post data = " + json);
	}

	@Override
	public void run() {
		byte[] data = null;
		
		// If cancelHttpThread ran first, no request is made and data stays null, so the error
		// branch below still reports a failure.
		if (!this.boolCanceled){
			long start = System.currentTimeMillis();

			data = this.sendRequest();

			Log.d(TAG ,"cost ->" + (System.currentTimeMillis() - start));
			
			if (data != null) {
				try {
					String dataString = new String(data, 0, data.length, "utf-8");
					// A body that checkResponse rejects becomes null and is reported as
					// NETWORK_ERROR.
					if (this.checkResponse(dataString)) {
						data = dataString.getBytes("utf-8");
					} else {
						data = null;
					}
				} catch (Exception e) {
					Log.e(TAG, "run e:" + e.toString());
				}
			}
		}
		if(data != null){
			this.requestFinish(ResultCode.NETWORK_SUCCESS, data);
		} else {
			this.requestError(ResultCode.NETWORK_ERROR, "");
		}
	}

	/**
	 * Sends the request (POST when post data is set, GET otherwise) and
	 * retries once on a 408 response.
	 *
	 * @return the response body, or null on failure
	 */
	private byte[] sendRequest() {
		byte[] data = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		InputStreamReader isr = null;
		
	    conn = this.openConnection(this.httpURL);
	    if (conn == null) {
	    	return null;
	    }
	    conn.setConnectTimeout(CONNECTION_TIMEOUT);
	    conn.setReadTimeout(READ_TIMEOUT);
			
		try {
			if(postData == null){
			    //use GET
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Charset", "UTF-8");
				
				conn.connect();
			} else {
			    //use POST
				conn.setRequestMethod("POST");//POST or GET，这里往服务器发数据，需要用POST

				//JSON格式
				conn.setRequestProperty("content-type", "application/json");

				conn.setRequestProperty("accept-charset","UTF-8");// 设置流的字符集为UTF8

				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				conn.setUseCaches(false);
				conn.connect();

				OutputStream dataOutputStream = conn.getOutputStream();

				JSONObject jsonTemp = new JSONObject();
				// The server receives the post data wrapped under a "content" key, e.g. {"a":1} is
				// sent as {"content":{"a":1}}.
				jsonTemp.put("content",postData);
				dataOutputStream.write(jsonTemp.toString().getBytes());

				dataOutputStream.flush();
				dataOutputStream.close();
			}
			
			int respCode = conn.getResponseCode();

			Log.i(TAG, "http response code is " + respCode);
            
			// On a 408 the one-second pause and the recursive call's result replace this attempt's
			// result; any other non-200 code leaves data null.
			if(respCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT && this.boolCanRetry){
				//重试
			    this.boolCanRetry = false;
	            
				try{
					Thread.sleep(1000);
				}catch(Exception e){
					//canceled
				}
				
				Log.i(TAG, "reCall sendRequest()");

				data = this.sendRequest();
			}else if(respCode == HttpURLConnection.HTTP_OK){
				in = conn.getInputStream();
				String strTemp = new String();
				isr = new InputStreamReader(in, "UTF-8");
				BufferedReader is = new BufferedReader(isr);
				String inputLine = "";
				
				inputLine = is.readLine();
                // Lines are joined with no separator, so a body of "a\nb" becomes "ab"; an empty
                // body leaves data null and ends as an error.
                while(inputLine != null)
                {
                	strTemp = strTemp + inputLine;
                	inputLine = is.readLine();
                }
                
                if(!TextUtils.isEmpty(strTemp))
                	data = strTemp.getBytes();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}finally{
			if(in != null){
				try {				  
		            in.close();
		          } catch (IOException e) {
		        	  Log.e(TAG, "close inputstream " +  e.toString());
		          }
			}

			if(isr != null){
				try {
                  isr.close();
		          } catch (IOException e) {
		        	  Log.e(TAG, "close InputStreamReader " +  e.toString());
		          }
			}

			if(conn != null){
				conn.disconnect();
			}
		}

		return data;
	}

	public HttpURLConnection openConnection(String strURL){
		HttpURLConnection conn = null;
		try{
			URL newURL = new URL(strURL);
			conn = this.openConnection(newURL);
		} catch (Exception e){
			conn = null;
		}
		return conn;
	}

	public HttpURLConnection openConnection(URL aUrl) {
		HttpURLConnection conn = null;
		NetworkControl.NetType netType = NetworkControl.getNetworkType(this.mContext);
		
		// When the reported network type is 3, the connection goes through an HTTP proxy at the
		// host and port that type supplies; otherwise it connects directly. Any IOException yields
		// null, which sendRequest treats as failure.
		if (netType != null && netType.getType() == 3) {
			// WAP网络
			java.net.Proxy proxy =
				new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(netType.getProxy(),
						netType.getPort()));

			try {
				conn = (HttpURLConnection) aUrl.openConnection(proxy);
			} catch (IOException e) {

				conn = null;
			}
		} else {
			// NET网络
			try {
				conn = (HttpURLConnection) aUrl.openConnection();
			} catch (IOException e) {

				conn = null;
			}
		}
		return conn;
	}
	
	private boolean checkResponse(String dataString){
		boolean result = true;
		
		// Any body containing "cache-control" in any letter case, e.g. "Cache-Control: no-cache",
		// is taken to be a network-inserted page rather than the real response.
		if(dataString.toLowerCase(Locale.ENGLISH).indexOf("cache-control")!=-1){
			Log.i(TAG, "the http response is wap report!");
			result = false;
		}

		return result;
	}

	// 向外部停止本线程
	public void cancelHttpThread() {
		this.boolCanceled = true;
		// The interrupt wakes the one-second retry sleep, but that exception is swallowed there
		// and the retry still runs.
		this.interrupt();
	}

	void requestFinish(int errno, byte[] data) {
		
		String s = new String(data);
		JSONObject obj = null;
		try {
			// If the body is not a JSON object, errno becomes SYSTEM_ERROR and obj stays null,
			// which handleMessage routes to callbackFailed.
			obj = new JSONObject(s);
		} catch (JSONException e) {
			System.out.println("Something wrong...");
			errno = ResultCode.SYSTEM_ERROR;
		}

		// The thread itself is passed as the message object, but the next line replaces it with
		// the parsed result.
		Message msg = msgHandler.obtainMessage(errno, this);

		msg.obj = obj;
		msgHandler.sendMessage(msg);
	}

	void requestError(int err, String errmsg) {
		Message msg = msgHandler.obtainMessage(err, this);

		msg.obj = errmsg;
		msgHandler.sendMessage(msg);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Only NETWORK_SUCCESS reaches callbackSucceed; every other code, NETWORK_CONNECT_FAILED
		// included, calls callbackFailed.
		switch (msg.what) {
		case ResultCode.NETWORK_SUCCESS:
			httpCallback.callbackSucceed((JSONObject) msg.obj);
			break;
		case ResultCode.NETWORK_CONNECT_FAILED:
			httpCallback.callbackFailed();
			break;
		default:
			httpCallback.callbackFailed();
		}
		
		// Returning true marks the message as handled, so the Handler's own handleMessage is not
		// called.
		return true;
	}

	//通信回调接口
    public interface HttpRequestCallback{
        void callbackSucceed(JSONObject rtnObject);
        void callbackFailed();
    }
}
