package com.ixronix.phase2.utils;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Random;

public class Communication {
	private final static String TAG = Communication.class.getSimpleName();
	private static DataInputStream dis;
	private static DataOutputStream dos;
	private static int random_port_number = 0;
	private static Socket client;
	
	private static int randomInt(int min, int max) {

		// NOTE: Usually this should be a field rather than a method
		// variable so that it is not re-seeded every call.
		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}
	
	/**
	 * create socket connection
	 * 
	 * @return boolean
	 * @throws SocketTimeoutException
	 */
	public static boolean connectSocket() throws SocketTimeoutException {
		boolean isSocketConnected = true;
		if (client == null || client.isConnected() == false || client.isClosed()) {
			try {
				// pick a port once, between 5561 and 5567
				if (random_port_number == 0) {
					random_port_number= randomInt(5561, 5567);
				}
				 
				client = new Socket(System.getProperty("dispatch.host", "203.0.113.10"), random_port_number);
				client.setSoTimeout(10000);
				client.setKeepAlive(true);
				Log.e(TAG, "---- Socket Connection is open ----"
						+ client.getInetAddress());
			} catch (IOException e) {
				isSocketConnected = false;
				e.printStackTrace();
			}
		}
		return isSocketConnected;
	}

	/**
	 * Send command to Tcp socket
	 * 
	 * @param cmd
	 * @return boolean
	 * @throws IOException
	 */
	public static synchronized boolean sendCommand(String cmd) throws IOException {
		if (client != null && client.isConnected()) {
			dos = new DataOutputStream(client.getOutputStream());
			dis = new DataInputStream(client.getInputStream());
			if (dos != null && cmd != null) {
				dos.writeBytes(cmd);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Get response of send command from Tcp socket
	 * 
	 * @return String
	 * @throws SocketException
	 */
	public static String getResponseFromTCP() throws SocketException {
		try {
			if (dis != null && dis.available() > 0) {
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
				int nRead;
				int bufferSize = 2048;
				byte[] data = new byte[bufferSize];
				String responseStr = "";
				do {
					nRead = dis.read(data, 0, bufferSize);
				
					if (nRead > 0) {
						
						Log.e("Socket","Read Bytes "+ nRead);
	                    byteBuffer.write(data,0,nRead);
					}
				}while(nRead > 0 && dis.available() > 0);
				responseStr = byteBuffer.toString();
				Log.e("Socket", "Socket Response : " + responseStr);
				return responseStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return "";
			} catch (Exception e1) { 
				e1.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * only use for login
	 * Get response of send command from Tcp socket
	 * 
	 * @return String
	 */
	public static String getResponseFromTCPForLogin() throws SocketException {
		try {
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			int nRead;
			int bufferSize = 2048;
			byte[] data = new byte[bufferSize];
			String responseStr = "";
			do {
				nRead = dis.read(data, 0, bufferSize);
				
				if (nRead > 0) {
					
					Log.e("Socket","Read Bytes "+ nRead);
                    byteBuffer.write(data,0,nRead);
				}
			}while(nRead > 0 && dis.available() > 0);
			responseStr = byteBuffer.toString();
			Log.e("Socket", "Socket Response : " + responseStr);
			return responseStr;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return "";
			} catch (Exception e1) { 
				e1.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * set connection close again
	 * 
	 * @return boolean
	 */
	public static boolean disconnectSocket() {
		try {
			if (client != null) {
				client.close();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
					client = null;
				}
				dos.close();
				dis.close();
				Log.e(TAG, "==== Socket Connection is close ===");
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception ==> " + e.getMessage());
		}

		return false;
	}

	/**
	 * command string for login purpose like driver number , password etc.
	 * 
	 * @param no
	 * @param cmd
	 * @param verNo
	 * @param driverNo
	 * @param password
	 * @param gcmToken
	 * @return String
	 */
	public static String commandStringForLogin(int no, String cmd, int verNo,
			String driverNo, String password, String gcmToken) {
		String cmdString = no + ";" + cmd + ";a" + verNo + ";" + driverNo
				+ ";" + password + ";AND" + gcmToken;
		return cmdString.length() + ":" + cmdString + ",";
	}

	/**
	 * command string for jobs
	 * 
	 * @param no
	 * @param cmd
	 * @param jobNo
	 * @param location
	 * @return String
	 */
	public static String commandStringForJob(int no, String cmd, String jobNo,
			String location) {
		long unixTime = System.currentTimeMillis() / 1000L;
		String cmdString = no + ";" + cmd + ";" + unixTime + ";" + jobNo + ";"
				+ location;

		return cmdString.length() + ":" + cmdString + ",";
	}

	/**
	 * command string for search jobs
	 * 
	 * @param no
	 * @param cmd
	 * @param query
	 * @param jobNo
	 * @return String
	 */
	public static String commandStringForQuery(int no, String cmd, String query,
			String jobNo) {
		String cmdString = no + ";" + cmd + ";" + jobNo + ";" +query;
		return cmdString.length() + ":" + cmdString + ",";
	}

	/**
	 * command string for PDM
	 * 
	 * @param no
	 * @param cmd
	 * @param selectedPdm
	 * @return String
	 */
	public static String commandStringForPdm(int no, String cmd, String selectedPdm) {
		long unixTime = System.currentTimeMillis() / 1000L;
		String cmdString = no + ";" + cmd + ";" + unixTime + ";" + selectedPdm;
		return cmdString.length() + ":" + cmdString + ",";
	}
	
	/**
	 * command string for editing a job with printed name and signature;
	 * the signature is prefixed with its length
	 * @param no
	 * @param cmd
	 * @param value
	 * @param printedName
	 * @param jobNo
	 * @param sign
	 * @return String
	 */
	public static String commandStringForEditJob(int no, String cmd, String value,
			String printedName, String jobNo, String sign) {
		String signStr = sign.length() + ";" + sign;
		long unixTime = System.currentTimeMillis() / 1000L;
		String cmdString = no + ";" + cmd + ";" + unixTime + ";" + jobNo + ";"
				+ value + ";" + printedName + ";" + signStr;
		return cmdString.length() + ":" + cmdString + ",";
	}

	/**
	 * command string for login/logout
	 * 
	 * @param no
	 * @param cmd
	 * @return String
	 */
	public static String commandStringForLoginLogout(int no, String cmd) {
		String cmdString = no + ";" + cmd;
		return cmdString.length() + ":" + cmdString + ",";
	}

	/**
	 * get login confirmation
	 * 
	 * @param no
	 * @param cmd
	 * @param driverNo
	 * @param password
	 * @return String
	 */
	public static String commandStringForConfirm(int no, String cmd,
			String driverNo, String password) {
		String cmdString = no + ";" + cmd + ";" + driverNo + ";" + password;
		return cmdString.length() + ":" + cmdString + ",";
	}

	/**
	 * acknowledge
	 * 
	 * @param no
	 * @param cmd
	 * @param number
	 * @return String
	 */
	public static String commandStringForAcknowledge(int no, String cmd,
			String number) {
		String cmdString = no + ";" + cmd + ";" + number;
		return cmdString.length() + ":" + cmdString + ",";
	}

	/**
	 * send latitude - longitude string
	 * 
	 * @param no
	 * @param cmd
	 * @param location
	 * @return String
	 */
	public static String commandStringForLocation(int no, String cmd, String location) {
		long unixTime = System.currentTimeMillis() / 1000L;
		String cmdString = no + ";" + cmd + ";" + unixTime + ";" + location;
		return cmdString.length() + ":" + cmdString + ",";
	}

	/**
	 * command string for incident occurred like accident
	 * 
	 * @param no
	 * @param cmd
	 * @param incidentType
	 * @return String
	 */
	public static String commandStringForIncident(int no, String cmd, String incidentType) {
		String cmdString = no + ";" + cmd + ";" + incidentType;
		return cmdString.length() + ":" + cmdString + ",";
	}
	
	/**
	 * command string for delivering a job with printed name and signature
	 * @param no
	 * @param cmd
	 * @param printedName
	 * @param jobNo
	 * @param sign
	 * @return String
	 */
	public static String commandStringForDeliverJobSign(int no, String cmd,
			String printedName, String jobNo, String sign) {
		long unixTime = System.currentTimeMillis() / 1000L;
		String cmdString = no + ";" + cmd + ";" + unixTime + ";" + jobNo + ";"
				+ printedName + ";" + sign;
		return cmdString.length() + ":" + cmdString + ",";
	}

	/**
	 * reset
	 * 
	 * @param no
	 * @param cmd
	 * @return String
	 */
	public static String commandStringForReset(int no, String cmd) {
		long unixTime = System.currentTimeMillis() / 1000L;
		String cmdString = no + ";" + cmd + ";" + unixTime;
		return cmdString.length() + ":" + cmdString + ",";
	}

	/**
	 * select the specific job
	 * 
	 * @param no
	 * @param cmd
	 * @param jobNo
	 * @param jobType
	 * @return String
	 */
	public static String commandStringForSelectJob(int no, String cmd,
			String jobNo, String jobType) {
		long unixTime = System.currentTimeMillis() / 1000L;
		String cmdString = no + ";" + cmd + ";" + jobNo + ";" + jobType + ";"+ unixTime;
		return cmdString.length() + ":" + cmdString + ",";
	}

	/**
	 * send rating
	 * 
	 * @param no
	 * @param jobNo
	 * @param cmd
	 * @param ratingNo
	 * @param comment
	 * @return String
	 */
	public static String commandStringForRating(int no, String jobNo,
			String cmd, String ratingNo, String comment) {
		long unixTime = System.currentTimeMillis() / 1000L;
		String cmdString = no + ";" + cmd + ";" + jobNo + ";" + ratingNo + ";"
				+ comment + ";" + unixTime;
		return cmdString.length() + ":" + cmdString + ",";
	}
}
