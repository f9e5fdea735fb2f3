/*
 * Turns semicolon-separated server text into app actions. parseMultipleResp splits a batch on
 * commas and reads each message's command from its second field. It then acknowledges the message
 * through sendAcknoledge, writes to the database or Preferences, and notifies views through
 * sendBroadCast; parseJobDetail builds the job it stores. The value returned is the one set by the
 * last message in the batch that sets one.
 */
package com.ixronix.phase2.common;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.bean.MailBean;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.services.SocketAcknowledgeRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

import java.util.Calendar;

public class Parser {

    private static final String TAG = Parser.class.getSimpleName();

    /**
     * Fields 2 to 24 fill the bean's first 23 arguments in order, followed by the given status,
     * two "0" values and JOB_VEHICLE_UPGRADE.NONE; field 25 is not read. A null message, or one
     * with fewer than 25 fields, throws inside the try, so the result is null.
     */
    public static JobDetailBean parseJobDetail(String res, String status) {
        JobDetailBean jobDetailBean = null;
        try {
            String[] resArr = res.split(";");
            jobDetailBean = new JobDetailBean(resArr[2] + "", resArr[3] + "", resArr[4] + "", resArr[5] + "",
                    resArr[6] + "", resArr[7] + "", resArr[8] + "", resArr[9] + "", resArr[10] + "",
                    resArr[11] + "", resArr[12] + "", resArr[13] + "", resArr[14] + "", resArr[15] + "",
                    resArr[16] + "", resArr[17] + "", resArr[18] + "", resArr[19] + "", resArr[20] + "",
                    resArr[21] + "", resArr[22] + "", resArr[23] + "", resArr[24] + "", status + "",
                    "0", "0", Constants.JOB_VEHICLE_UPGRADE.NONE + "");

            // Only totals of 27, 28 or 29 fields fill the extras: 27 sets ATL from field 26, 28
            // also sets the pharmacist from field 27, and 29 also sets always-show from field 28.
            // Any other length sets none of them.
            if (resArr.length > 26 && resArr.length <= 27) {
                jobDetailBean.setATL(resArr[26]);
            } else if (resArr.length > 26 && resArr.length <= 28) {
                jobDetailBean.setATL(resArr[26]);
                jobDetailBean.setPharmacistOnDuty(resArr[27]);
            } else if (resArr.length > 26 && resArr.length <= 29) {
                jobDetailBean.setATL(resArr[26]);
                jobDetailBean.setPharmacistOnDuty(resArr[27]);
                jobDetailBean.setAlwaysShow(resArr[28]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobDetailBean;
    }


    /**
     * Returns field 1, or null for null, empty or single-field input, since the index error is
     * caught.
     */
    public static String parseQueryResp(String res) {
        String strQuery = null;
        try {
            if (!TextUtils.isEmpty(res)) {
                String[] resArr = res.split(";");
                strQuery = resArr[1] + "";

                Log.e("TAG", strQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strQuery;
    }


    /**
     * Each message reads id;command;payload..., with a colon inside the id field, and messages
     * with fewer than two fields are ignored. The try encloses the whole loop, so an exception in
     * any message, such as a missing field, stops the rest of the batch. Returns null for empty
     * input or when no message sets a value.
     */
    public static String parseMultipleResp(String res) {
        String response = null;
        if (!TextUtils.isEmpty(res)) {
            try {
                String resArr[] = res.split(",");
                DBHelper dbHelper = new DBHelper(MCCApplication.getAppContext());
                for (int i = 0; i < resArr.length; i++) {
                    String[] ansArr = resArr[i].split(";");
                    if (ansArr.length > 1) {
                        if (Constants.CMD_ACKNOWLEDGE.equals(ansArr[1])) {
                            // The server is confirming one of our own commands: its number in
                            // field 2 is removed from the pending list and returned, and no
                            // acknowledgement is sent back.
                            MCCApplication.getApp().removePendingAck(ansArr[2]);
                            response = ansArr[2];
                        } else if (Constants.CMD_LOGIN.equals(ansArr[1])) {
                            response = ansArr[2];
                        } else if (Constants.CMD_JOB.equals(ansArr[1])) {
                            sendAcknoledge(ansArr[0]);
                            // The whole raw message is parsed so that job fields keep their
                            // positions; the broadcast carries JOBADDED, a comma and the job's
                            // line number.
                            JobDetailBean jobDetailBean = parseJobDetail(resArr[i], Constants.JobStatus.NONE + "");
                            // A job message too short to read is skipped; the rest of the batch
                            // is still handled.
                            if (jobDetailBean == null) {
                                continue;
                            }
                            AppUtil.playSoundAndVibrate(MCCApplication.getAppContext());
                            dbHelper.insertJobDetail(jobDetailBean, Constants.JobStatus.NONE + "");
                            response = Constants.RESPONSE_STATUS.JOBADDED + "," + jobDetailBean.getLineNumber();
                            sendBroadCast(response);
                        } else if (Constants.CMD_QUERY.equals(ansArr[1])) {
                            response = ansArr[2];
                        } else if (Constants.CMD_PDM.equals(ansArr[1])) {
                            response = ansArr[2];
                        } else if (Constants.CMD_CURRENT_JOB.equals(ansArr[1])) {
                            sendAcknoledge(ansArr[0]);
                            // Acts only when the announced job differs from the stored one. A
                            // matching number (ignoring case) plus a stored type that starts with
                            // field 3 counts as the same job, and then the response becomes the
                            // empty string rather than null.
                            if (!(Preferences.getCurrentJob() != null && Preferences.getCurrentJob().getCurrentJobNumber().equalsIgnoreCase(ansArr[2])
                                    && Preferences.getCurrentJob().getCurrentJobType().startsWith(ansArr[3]))) {
                                response = Constants.SEND_TO_MAIN;
                                try {
                                    // Type "P" stores PICKUP and any other value stores DELIVERY;
                                    // a failed write is only printed, and the broadcast still goes
                                    // out.
                                    if (ansArr[3].equals("P")) {
                                        Preferences.setCurrentJob(new CurrentJob(ansArr[2], Constants.CURRENT_JOB_STATUS.PICKUP + ""));
                                    } else {
                                        Preferences.setCurrentJob(new CurrentJob(ansArr[2], Constants.CURRENT_JOB_STATUS.DELIVERY + ""));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                sendBroadCast(response);
                            } else {
                                response = "";
                            }
                        } else if (Constants.CMD_MESSAGE.equals(ansArr[1])) {
                            sendAcknoledge(ansArr[0]);
                            response = Constants.RESPONSE_STATUS.MESSAGE + "";
                            AppUtil.playSoundAndVibrate(MCCApplication.getAppContext());
                            MailBean mailBean = new MailBean("Acme Dispatch", ansArr[2], Constants.mailDateFormater.format(Calendar.getInstance().getTime()), Constants.MAIL_STATUS.FALSE + "");
                            dbHelper.insertMail(mailBean);
                            sendBroadCast(response);
                        } else if (Constants.CMD_CANCEL_JOB.equals(ansArr[1])) {
                            sendAcknoledge(ansArr[0]);
                            dbHelper.deleteJobDetail(ansArr[2]);
                            try {
                                // If the cancelled job is the current one, only the current-job
                                // cancel key is sent; otherwise the job-cancel key, a comma and
                                // the job number are sent, e.g. "...,42" for job 42.
                                if (Preferences.getCurrentJob() != null && Preferences.getCurrentJob().getCurrentJobNumber().equalsIgnoreCase(ansArr[2])) {
                                    response = Constants.RESPONSE_STATUS.KEY_CURRENT_JOB_CANCEL + "";
                                    sendBroadCast(response);
                                } else {
                                    response = Constants.RESPONSE_STATUS.KEY_JOB_CANCEL + "," + ansArr[2];
                                    sendBroadCast(response);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (Constants.CMD_LOG_OUT.equals(ansArr[1])) {
                            response = Constants.LOG_OUT;
                            sendBroadCast(response);
                        } else if (Constants.CMD_CURRENT_SUBURB.equals(ansArr[1])) {
                            sendAcknoledge(ansArr[0]);
                            // The suburb is stored only, so the response keeps any earlier value.
                            Preferences.setCurrentSuburb(ansArr[2]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Echoes the second colon-separated part of the id field (e.g. "x:17" acknowledges 17), using
     * the next shared socketCounter value and its own thread. If there is no colon, the index
     * error ends the caller's batch.
     */
    private static void sendAcknoledge(String ans) {
        String[] arrAck = ans.split(":");
        String commandString = Communication.commandStringForAcknowledge(AppUtil.socketCounter++, Constants.CMD_ACKNOWLEDGE, arrAck[1]);
        new Thread(new SocketAcknowledgeRunnable(commandString, false)).start();
    }

    /**
     * All events share one action, so receivers tell them apart by the response string in
     * KEY_RESPONSE_TYPE.
     */
    private static void sendBroadCast(String response) {
        Intent localIntent = new Intent(Constants.BROADCAST_ACTION_REFRESH_VIEW);
        localIntent.putExtra(Constants.KEY_RESPONSE_TYPE, response + "");
        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(MCCApplication.getAppContext()).sendBroadcast(localIntent);
    }

}
