/*
 * Custom-layout dialog that asks whether to accept a job. The OK button sends the same job-accept
 * command as JobAcceptDialog, including location when available, and the cancel button opens the
 * dialler on a fixed number. Replies arrive in onGetResponse, which marks the job accepted and may
 * restart MainMenuActivity. The dialog dismisses itself after either button and whenever it stops.
 */
package com.ixronix.phase2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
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

public class JobDialog extends Dialog implements SocketResponse, View.OnClickListener {

    private static final String TAG = JobDialog.class.getSimpleName();
    private String msg;
    private String jobNumber;
    private Context context;
    private DBHelper dbHelper;


    public JobDialog(Context context, String msg, String jobNo) {
        super(context);
        this.context = context;
        this.msg = msg;
        this.dbHelper = new DBHelper(context);
        this.jobNumber = jobNo;
    }


    /**
     * Removes the title before setContentView, as Android requires window features to be requested
     * first, then wires both buttons to this object's onClick.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_dialog);

        TextView txtMsg = (TextView) findViewById(R.id.txtMsg);
        txtMsg.setText(msg);

        Button txtOk = (Button) findViewById(R.id.txtOk);
        Button txtCancel = (Button) findViewById(R.id.txtCancel);

        txtOk.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
    }


    /**
     * Unlike JobAcceptDialog, this has no job-count check: the main menu restarts when the context
     * is not already MainMenuActivity and this job is the stored current job. Read errors are
     * ignored, the job is marked ACCEPTED for every status, and failures are only logged.
     */
    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {
        try {
            if (!(context instanceof MainMenuActivity)) {
                if (Preferences.getCurrentJob() != null && Preferences.getCurrentJob().getCurrentJobNumber().equalsIgnoreCase(jobNumber)) {
                    sendToMainMenu();
                }
            }
        } catch (Exception e) {

        }
        dbHelper.updateJobStatus(jobNumber, String.valueOf(Constants.JobStatus.ACCEPTED));
        if (!status.equals(Constants.Response.SUCCESS)) {
            if (status.equals(Constants.Response.ERROR) || status.equals(Constants.Response.FAIL)) {
                Log.e(TAG, "ERROR : " + responce);
            }
        }
    }

    public void sendToMainMenu() {
        Intent intentMainMenu = new Intent(context, MainMenuActivity.class);
        intentMainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intentMainMenu);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtOk:
                // With no connection only a toast is shown, no command is sent, and the job keeps
                // its status.
                if (AppUtil.isInternetConnection()) {
                    String commandStr;

                    // Same command shape as JobAcceptDialog: "lat;long" when a fix exists,
                    // otherwise a lone ";".
                    if (MCCApplication.getApp().getGpsTracker().canGetLocation()) {

                        Location location = MCCApplication.getApp().getGpsTracker().getLocation();

                        if (location != null) {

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

                    // This dialog receives the reply in onGetResponse even though it is dismissed
                    // just below.
                    new Thread(new SocketRunnable(commandStr, this)).start();
                } else {
                    Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }
                dismiss();
                break;

            case R.id.txtCancel:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:0200000000"));
                context.startActivity(intent);
                dismiss();
                break;
        }
    }

    /**
     * Dismisses the dialog whenever it stops, so it does not stay attached once hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismiss();
    }
}
