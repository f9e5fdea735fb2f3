/*
 * Opens a TCP socket to a dispatch host, writes one fixed command string and logs whatever the
 * server sends back. The outer class owns the socket and both streams. The inner runnable creates
 * them, uses them and closes them in its finally block. The socket calls block, so the runnable
 * has to run on a worker thread rather than the UI thread.
 */
package com.ixronix.phase2;

import android.util.Log;

import com.ixronix.phase2.utils.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class TempTCPConnection {

    private Socket client;
    private DataInputStream dis;
    private DataOutputStream dos;

    class ClientThread implements Runnable {

        @Override
        public void run() {

            try {
                Log.e("Socket","Starting connecting...");
                // The host comes from the dispatch.host system property, with a built-in fallback.
                // The port is fixed at 5565.
                client = new Socket(System.getProperty("dispatch.host", "203.0.113.10"), 5565);
                // Any read that waits longer than 30 seconds throws, and the catch below logs it.
                client.setSoTimeout(1000 * 30);

                if(client.isConnected()) {

                    Log.e("Socket","Socket Connected...");

                    dos = new DataOutputStream(client.getOutputStream());
                    // writeBytes sends only the low byte of each char, so the command has to stay
                    // plain ASCII.
                    String msg = "29:0;l;3176;1118;353327064289010,";
                    Log.e("Socket","Socket Write ...");
                    dos.writeBytes(msg);

                    dis = new DataInputStream(client.getInputStream());
                    Log.e("Socket","Socket Connected Write Successfully");

                    int bufferSize = 1024;
                    byte [] byteTemp = new byte[bufferSize];
                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                    int lenRead = 0;
                    // Keep reading while full buffers arrive; stop on a short read or end of stream
                    while(true) {
                        // A read returns as soon as any data arrives. It does not wait until the
                        // buffer is full.
                        lenRead = dis.read(byteTemp, 0, bufferSize);
                        if(lenRead > 0) {
                            Log.e("Socket","Read Bytes " + lenRead);
                            byteBuffer.write(byteTemp, 0, lenRead);
                            // Only a read that fills all 1024 bytes loops again. For example,
                            // reads of 1024 then 300 bytes stop with 1324 bytes collected, and a
                            // return of -1 stops with whatever is already buffered.
                            if(lenRead > 0 && lenRead >= bufferSize) {
                                continue;
                            }
                        }
                        Log.e("Socket","Socket Received : " + new String(byteBuffer.toByteArray()));
                        // The received bytes go through a hex round trip in AppUtil before the
                        // result is logged.
                        String recevedData = AppUtil.hexStringToString(AppUtil.byteArrayToHexString(byteBuffer.toByteArray()));
                        Log.e("Socket","Socket Response : " + recevedData);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // When connecting fails, client stays null and the close calls are skipped.
                    if(client != null){

                        dos.close();
                        dis.close();
                        client.close();
                        // Clearing the field means a later run starts with a fresh socket.
                        client = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
