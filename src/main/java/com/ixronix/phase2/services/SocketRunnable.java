/*
 * Sends one command on the shared socket, waits for the reply and reports the outcome to a
 * SocketResponse callback on the running thread. The outcome is SUCCESS with the parsed reply;
 * FAIL when no reply arrives or parsing yields null; ERROR when connecting or sending fails or an
 * exception occurs. The constructor registers the command with the application as pending, and
 * HandShakeService resends the contents of that pending map. An exception also triggers a
 * login-confirm resend.
 */
package com.ixronix.phase2.services;

import android.util.Log;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Parser;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

public class SocketRunnable implements Runnable {

    private String commandString;
    private String command;
    private SocketResponse socketResponse;
    private static final String TAG=SocketRunnable.class.getSimpleName();


    public SocketRunnable(String commandString,SocketResponse resp) {
        this.commandString = commandString;
        // Requires at least one ';'; the second field is used as the command name in callbacks.
        this.command=commandString.split(";")[1];
        // Registered at construction, before any send, so the command is already in the pending
        // map the handshake service resends.
        MCCApplication.getApp().addPendingAck(commandString);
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
                        // Before login, the login-specific read is used; after login, the general
                        // reader is used.
                        if(!Preferences.getISLOGIN()){
                            message=Communication.getResponseFromTCPForLogin();
                        }else{
                             message=Communication.getResponseFromTCP();
                        }
                        Log.e(TAG,"Command Response : "+message);
                        if(message!=null){
                        // The parsed result decides the outcome: non-null gives SUCCESS, null
                        // gives FAIL.
                        String resp=Parser.parseMultipleResp(message);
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

        } catch (Exception e) {
            // Drops the socket, queues a login confirm on its own thread, then reports ERROR to
            // the caller.
            Communication.disconnectSocket();
            e.printStackTrace();

            String cmdStrC= Communication.commandStringForConfirm(AppUtil.socketCounter++,Constants.CMD_LOGIN_CONFIRM, Preferences.getUsername(), Preferences.getPASSWORD());
            new Thread(new SocketAcknowledgeRunnable(cmdStrC,false)).start();
            socketResponse.onGetResponse(Constants.Response.ERROR,command,null);
        }
    }
}
