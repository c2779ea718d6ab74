/*
 * Opens a TCP client socket on its own thread and reports the outcome. do_open stores the target
 * and starts the thread. run then connects and either posts AsyncUpdate_UI to the given activity's
 * UI thread or posts the runnable through the Handler. Callers read the static result (0
 * connected, 1 failed) and the public streams, which stay null on failure.
 */
package com.norneno.realvisors4;

import android.app.Activity;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class OpenSocket extends Thread {
	public static int result = 0;
	public Socket sc= null;
	public OutputStream os = null;
	public InputStream is = null;
	public DataInputStream dis = null;
	public DataOutputStream dos = null;
	public boolean was_finished = false; //for polling
	
	public boolean flStop = true;
	
	private String IPserver;
	private int portserver;
	
	private Activity activity = null;
	private int mode = 0;
	int timeout_ms = 0;
	
	Runnable react_to_openport = null;
	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so the object must be built
	 * on a thread that has one, such as the UI thread.
	 */
	final Handler  mHandler= new Handler();
	
	
	public OpenSocket (){
		
	}
	
	public void do_open(String IPserver, int portserver, Activity activity, Runnable react_to_openport,
			int mode, int timeout_ms) {
		this.IPserver=IPserver;
		this.portserver=portserver;
		this.activity = activity;
		this.mode = mode;
	    this.react_to_openport = react_to_openport;
	    this.timeout_ms = timeout_ms;
	    
		flStop=false;
		was_finished = false;
		// A Thread can be started only once, so each instance serves a single do_open.
		this.start();
	}
	
	public boolean IS_socket_closed(){
		// dis is set only after all streams were obtained and is nulled by close_socket.
		return (this.dis == null);
	}
	
	public void close_socket(){
		try {
			if (dis != null)
				dis.close();
			if (dos != null)
				dos.close();

			if (is != null)
				is.close();
			if (os != null)
				os.close();

			if (sc != null)
			sc.close();
			
		} catch (Exception e) {
		}
		finally {
			dis = null;
			dos = null;
			is = null;
			os = null;
			sc = null;
		}
	}
	
	@Override
	public void run (){
		was_finished = false;
		
		try_open_socket();
		
		was_finished = true;
		if (activity != null){

			try{
				activity.runOnUiThread(new AsyncUpdate_UI(mode, activity));
			}catch(Exception e)  { 
			}
		}
		else
		if (react_to_openport != null){
			mHandler.removeCallbacks(react_to_openport);
			mHandler.post(react_to_openport);
		}
		
	}
	
	private void try_open_socket (){
		int time_waite_ms = 1100;
		int NUM_TRYING_OPEN_SOCKET = 2;

		close_socket();
		// Makes up to two attempts and pauses 1100 ms after each failure, including the last. For
		// example, with timeout_ms 3000 an unreachable host returns after about 8200 ms.
		for (int i=0; i<NUM_TRYING_OPEN_SOCKET; i++){
			result=0;
			 try{
				 
				SocketAddress remoteAdr = new InetSocketAddress(IPserver,portserver);

				sc=new Socket();
				
				try{
				   sc.connect(remoteAdr, timeout_ms);
				}
				catch (IOException e){
					result=1;
				}
			 }catch(Exception e)  { 
				 result=1;
			 }
			 
			if (result == 0)
				break;
			
			if (NUM_TRYING_OPEN_SOCKET > 1)
				MyU.do_sleep(time_waite_ms);
		}
		
		if (result==0){		 
			try {
				os=sc.getOutputStream();
				is=sc.getInputStream();
				dis=new DataInputStream (is);
				dos=new DataOutputStream (os);
			} catch (IOException e){
				result=1;
			}
			
			if (dis == null || os == null)
			    result=1;
		}
	}
	
	public void stopTread(int mess_code){
		flStop=true;
	}
}
