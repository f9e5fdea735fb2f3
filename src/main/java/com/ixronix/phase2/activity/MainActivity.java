/*
 * On creation, a background thread opens a TCP connection to port 5564 on a host read from the
 * system property dispatch.host, with a default when it is unset. It sends one line made of fixed
 * fields and a device identifier. It then starts a second thread that reads a single reply line,
 * logs it, and closes the streams and the socket. The two threads share the socket field, which
 * ClientThread assigns before starting ClientThreadRec.
 */
package com.ixronix.phase2.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixronix.phase2.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class MainActivity extends Activity {
	private static final String SERVER_IP = System.getProperty("dispatch.host", "socket-server.example");
            private static final int SERVERPORT = 5564;
	private  Socket socket;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		new Thread(new ClientThread()).start();
	}


	/**
	 * Reads exactly one line; readLine blocks until a line end arrives and returns null if the
	 * stream ends first.
	 */
	class ClientThreadRec implements Runnable {
		@Override
		public void run() {
			InputStream is=null;
			 InputStreamReader isr=null;
			 BufferedReader br=null;
			try {
				is = socket.getInputStream();
				
				 isr = new InputStreamReader(is);
				 br = new BufferedReader(isr);
				String message = br.readLine();
				System.out.println("Message received from the server : "
						+ message);
				Log.e("", "Message ---" + message);
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}finally{
				// Everything is closed after the single read, so the connection serves only one
				// request and one reply.
				try {
					if(is!=null)
					is.close();
					if(isr!=null)
						isr.close();
						if(socket!=null)
							socket.close();
							if(br!=null)
								br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	class ClientThread implements Runnable {
		@Override
		public void run() {
			try {
				// connect to server
				InetAddress serverAddr = InetAddress.getByName(SERVER_IP);
				socket = new Socket(serverAddr, SERVERPORT);

				// send message

				if(socket.isConnected()){
					
					Log.e("", "Socket Connection Open.....");
					String id=null;
					// The telephony device id is preferred; ANDROID_ID is used when the manager is
					// missing or the id is null or empty.
					TelephonyManager tm = (TelephonyManager) MainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
					
					if(tm != null)
						  id=tm.getDeviceId();
						
					if(id == null || id.length() == 0)	
					 id=Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
					
					Log.e("", "Identifier "+id+"---"+socket.isConnected());
					// Fixed fields are joined by U+037E characters, and the identifier is appended
					// with a trailing comma.
					String message="29:0\u037el\u037e3176\u037e1900\u037e"+id+",";
					Log.e("", "Identifier "+message+"---");
					// Auto-flush is on, so println writes the line and its separator to the socket
					// immediately.
					PrintWriter out = new PrintWriter(new BufferedWriter(
				            new OutputStreamWriter(socket.getOutputStream())),
				            true);
				    out.println(message);
				    
				    // The reader thread starts only after the line is sent and reads from the same
				    // socket field.
				    new Thread(new ClientThreadRec()).start();
				}else{
					Log.e("", "Socket Connection Close.....");
				}
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
