/*
 * Shows a non-cancelable alert asking whether to accept a job. Accept sends a job-accept command
 * for jobNumber on a new SocketRunnable thread, with the GPS latitude and longitude when a fix
 * exists, and the reply comes back to this object's onGetResponse. The other button opens the
 * phone dialler on a fixed number. The reply handler marks the job accepted in the local database
 * and may restart MainMenuActivity.
 */
package com.ixronix.phase2.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.services.SocketRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;

public class JobAcceptDialog implements SocketResponse {

    private static final String TAG = JobAcceptDialog.class.getSimpleName();
    private String msg;
    private String jobNumber;
    private Context mContext;
    private DBHelper dbHelper;

    public JobAcceptDialog(Context context, String msg, String jobNo) {
        this.mContext = context;
        this.msg = msg;
        dbHelper = new DBHelper(mContext);
        this.jobNumber = jobNo;
    }


    /**
     * Builds and shows the dialog at once; because it ignores back presses and outside taps, only
     * one of its two buttons closes it.
     */
    public void displayDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext);

        // set title
        alertDialogBuilder.setTitle(mContext.getString(R.string.app_name));

        // set dialog message
        alertDialogBuilder.setMessage(msg).setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Without a connection only a toast is shown and no command is sent, so
                        // the job is not marked accepted; the dialog is dismissed either way.
                        if (AppUtil.isInternetConnection()) {
                            String commandStr;

                            // Location goes into the last argument as "lat;long", e.g.
                            // "51.5;-0.12". With no GPS or no fix, a lone ";" is sent so the field
                            // count stays the same.
                            if (MCCApplication.getApp().getGpsTracker().canGetLocation()) {

                                Location location = MCCApplication.getApp().getGpsTracker().getLocation();

                                if (location != null) {

                                    // Post-increment gives this command the current counter value;
                                    // Parser's acknowledgements draw from the same counter.
                                    commandStr = Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_ACCEPT,
                                            jobNumber,
                                            location.getLatitude() + ";" +
                                                    location.getLongitude());
                                } else {
                                    commandStr = Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_ACCEPT,
                                            jobNumber, ";");
                                }
                            } else {
                                commandStr = Communication.commandStringForJob(AppUtil.socketCounter++, Constants.CMD_JOB_ACCEPT,
                                        jobNumber, ";");
                            }
                            new Thread(new SocketRunnable(commandStr, JobAcceptDialog.this)).start();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(mContext.getString(R.string.call_fleet), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:0200000000"));
                        mContext.startActivity(intent);
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /**
     * The job is set to ACCEPTED for every status, and ERROR or FAIL are only logged. The main
     * menu is restarted only when more than one job is stored and the stored current job is this
     * one; a failure reading either is printed, and the status update still runs.
     */
    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {
        try {
            if (dbHelper.getAllJobDetailBeans().size() > 1) {
                if (Preferences.getCurrentJob() != null && Preferences.getCurrentJob().getCurrentJobNumber().equalsIgnoreCase(jobNumber)) {
                    sendToMainMenu();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.updateJobStatus(jobNumber, String.valueOf(Constants.JobStatus.ACCEPTED));
        if (!status.equals(Constants.Response.SUCCESS)) {
            if (status.equals(Constants.Response.ERROR) || status.equals(Constants.Response.FAIL)) {
                Log.e(TAG, "ERROR : " + responce);
            }
        }
    }

    /**
     * These flags start MainMenuActivity in a fresh task and clear the old one, so it works from a
     * non-Activity context and leaves nothing behind it in the back stack.
     */
    public void sendToMainMenu() {
        Intent intentMainMenu = new Intent(mContext, MainMenuActivity.class);
        intentMainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intentMainMenu);
    }
}
