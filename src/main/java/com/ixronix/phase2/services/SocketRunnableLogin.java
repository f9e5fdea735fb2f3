/*
 * Sends a login-related command on the shared socket, waits for the reply and reports it to a
 * SocketResponse callback. Unlike SocketRunnable, it does not register the command as pending and
 * passes the raw reply without parsing. A SocketTimeoutException reports ERROR and keeps the
 * socket, while other exceptions close the socket first. Neither path re-sends a login confirm.
 */
package com.ixronix.phase2.services;

import android.util.Log;

import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.utils.Communication;

import java.net.SocketTimeoutException;

public class SocketRunnableLogin implements Runnable {

    private String commandString;
    private String command;
    private SocketResponse socketResponse;
    private static final String TAG=SocketRunnableLogin.class.getSimpleName();


    public SocketRunnableLogin(String commandString,SocketResponse resp) {
        this.commandString = commandString;
        // Requires at least one ';'; the second field becomes the command name reported to the
        // callback.
        this.command=commandString.split(";")[1];
        this.socketResponse=resp;


    }

    @Override
    public void run() {


        try {

                if(Communication.connectSocket()){
                    // The command string may carry credentials, so only its command is logged
                    Log.e(TAG,"Command String"+command);
                    boolean isCmdSend=Communication.sendCommand(commandString);
                    if(isCmdSend){
                        String message;
                        // The stored login flag picks the reader: the login-specific read before
                        // login, the general read after.
                        if(!Preferences.getISLOGIN()){
                            message=Communication.getResponseFromTCPForLogin();
                        }else{
                             message=Communication.getResponseFromTCP();
                        }
                        Log.e(TAG,"Command Response : "+message);
                        if(message!=null){
                        // The raw reply goes to the caller unchanged, with no Parser step.
                        String resp=message;
                        if(resp!=null){
                            socketResponse.onGetResponse(Constants.Response.SUCCESS,command,resp);
                        }else{
                            socketResponse.onGetResponse(Constants.Response.FAIL,command,resp);
                        }

                        }else{
                            socketResponse.onGetResponse(Constants.Response.FAIL,command,null);
                        }
                    }else{
                        socketResponse.onGetResponse(Constants.Response.ERROR,command,null);
                    }
                }else{
                    socketResponse.onGetResponse(Constants.Response.ERROR,command,null);
                }


        } catch (SocketTimeoutException e){
            // A read timeout reports ERROR but leaves the socket connected.
            e.printStackTrace();
            socketResponse.onGetResponse(Constants.Response.ERROR,command,null);
        }  catch (Exception e) {
            // Any other failure closes the socket before reporting ERROR.
            Communication.disconnectSocket();
            e.printStackTrace();

            socketResponse.onGetResponse(Constants.Response.ERROR,command,null);
        }
    }
}
