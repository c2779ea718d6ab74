/*
 * Performs one HTTP GET on a background thread and reports when it is done. send stores the URL
 * and callbacks and starts the thread. run fetches with HttpURLConnection when what_metod is 0, or
 * with DefaultHttpClient otherwise, and stores the body or a marker in out_response. when_finished
 * then notifies either an activity through AsyncUpdate_UI or a runnable through the Handler;
 * callers read out_response after that or after polling was_finished.
 */
package com.norneno.realvisors4;

import android.app.Activity;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class PostURL extends Thread {

	/**
	 * Holds the reply body, "NO_EXIST_INTERNET" when the request failed, or a separate marker for
	 * a non-200 reply in the HttpURLConnection path.
	 */
	public String out_response = "";
	/**
	 * Set true only by do_send after a 200 reply; do_send2 leaves it as it was.
	 */
	public boolean result = false;
	
	public boolean was_finished = false;
	boolean flStop = false;
	
	private String message = null;
	private final String finish_stroka = "FINISH_THREAD";
	Runnable react_to_reply_from_MySQL = null;
	
	Handler  mHandler= null;
	
	public String urlString="";
	private Activity activity=null;
	private int mode=0;
	int what_metod = 0;
	
	public PostURL (){
		this.message=null;
	}
	
	public void send(String urlString, Activity activity, Runnable react_to_reply_from_MySQL,
			int mode, Handler mHandler, int what_metod) {
		try{
			this.urlString=urlString;
			this.activity=activity;
			this.mode = mode;
		    this.react_to_reply_from_MySQL = react_to_reply_from_MySQL;
		    this.mHandler = mHandler;
		    this.what_metod = what_metod;
			
			out_response="";
			was_finished = false;
			
			System.gc();
		 
			this.message=urlString;
		
			// Thread.start throws if called a second time; the catch then still sends the
			// completion notice.
			start(); //for the polling
		} catch (Exception e){
			 when_finished();
		}
	}
	
	@Override
	public void run (){
		if (what_metod == 0)
			out_response = do_send(this.message);
		else
			out_response = do_send2(this.message);
		
		when_finished();
	}
	
	public void stopTread(int mess_code){
		try{
			flStop = true;
			message= finish_stroka;
			notify();
		} catch (Exception e){
		}	
	}
	
	/**
	 * The was_finished check keeps the notice from firing a second time when both send's catch and
	 * run call this. The Handler path runs only when both the runnable and the Handler are
	 * non-null.
	 */
	public void when_finished(){ 
		try {
			if (!was_finished){
				was_finished = true;
				if (activity != null){
					try{
						activity.runOnUiThread(new AsyncUpdate_UI(mode, activity));
					}catch(Exception e)  { 
					}
				}
				else{
				    if (react_to_reply_from_MySQL != null)
				    if (mHandler != null)
				      mHandler.post(react_to_reply_from_MySQL);			      
				}
			}
		} catch (Exception e){
		}
	}
	
	
	/**
	 * Connects with a 21 s timeout and a 15 s read timeout, then reads the body one byte at a time
	 * and appends each byte as one char. Any exception leaves "NO_EXIST_INTERNET" as the reply.
	 */
	public String do_send (String urlString) {
        String response = "NO_EXIST_INTERNET";
		int max_buf_size = 2048;
        byte[] buffer = new byte[max_buf_size];
		HttpURLConnection connection = null;
	    InputStream inputStream = null;
	    result = false;
        
        try {
            URL url = new URL(urlString);
            
            try {
               connection = (HttpURLConnection) url.openConnection();
               connection.setDoInput(true);
               connection.setUseCaches(false); /* to disable caching */
               
               connection.setReadTimeout(15000);
               connection.setConnectTimeout(21000);
               connection.setRequestMethod("GET");
               connection.connect();
               if (connection.getResponseCode() == 200){
	               inputStream = connection.getInputStream();
	               StringBuffer b= new StringBuffer();
	   
	               while (true) {
	                  int ch = inputStream.read();
		                 if (ch==-1)
		                      break;
	                     b.append((char)ch);
	            	}
              
           			response=b.toString();
           			if (true){
	           			result = true;
	           			do_free (connection, inputStream);
           			}
	            }else
	           		response = "NO_REPLY_FROM_CORPORATIVE_SERVER_NORNENO";
            }
            catch (IOException e) {
			  do_free (connection, inputStream);
            }finally{
            	// This finally runs on every path, so the connection is disconnected even after
            	// do_free on success.
            	if (connection != null){
				   connection.disconnect();
				   connection = null;
            	}
            }
        } catch (Exception e) {      
        	do_free (connection, inputStream);
        }
        return response;
    }
	
	public String do_send2 (String urlString) {
        // This local String hides the result field, so the boolean is not changed on this path.
        String result = "NO_EXIST_INTERNET";
	    DefaultHttpClient httpclient = new DefaultHttpClient();
        try{
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient.setParams(params);
        } catch (Exception e) { 
		}

        try{
	        HttpGet request = new HttpGet(urlString);
	        HttpResponse response = httpclient.execute(request); 
	        if (response != null)
	        	result = EntityUtils.toString(response.getEntity());
	    } catch (Exception e) { 
		}
        // The connection manager is shut down after each call, so every request uses a fresh
        // client.
        httpclient.getConnectionManager().shutdown();
        return result;
	}	
	
	
	/**
	 * Closes the stream before disconnecting, each in its own try, so a failure on one still lets
	 * the other run.
	 */
	private void do_free (HttpURLConnection connection, InputStream inputStream){
        if (inputStream != null)
			try {
		 	    inputStream.close();
			} catch (Exception e) {
			}
		
		if (connection != null)
			try {
				connection.disconnect();
			} catch (Exception e) {
			}
	}

}
