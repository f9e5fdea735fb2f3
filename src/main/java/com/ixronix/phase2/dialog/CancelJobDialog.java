package com.ixronix.phase2.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixronix.phase2.R;
import com.ixronix.phase2.callbackInterfaces.CancelJobClick;

/**
 * Alert that tells the driver a job was cancelled. Ok hands control back through CancelJobClick.
 */
public class CancelJobDialog {

    private String msg;
    private Context mContext;
    private CancelJobClick cancelJobClick;

    public CancelJobDialog(Context context, String msg, CancelJobClick cancelJobClick) {
        this.mContext = context;
        this.msg = msg;
        this.cancelJobClick = cancelJobClick;
    }

    public void displayDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext);

        // set title
        alertDialogBuilder.setTitle(mContext.getString(R.string.app_name));

        // Not cancelable, so the caller's cancel handling always runs through Ok.
        alertDialogBuilder.setMessage(msg).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        cancelJobClick.cancelJobClick();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
