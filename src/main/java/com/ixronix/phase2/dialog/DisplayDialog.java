/*
 * Shows a message in an alert titled with the app name and a single Ok button. The constructor
 * only stores the context and text, and each displayDialog call builds and shows a new alert.
 */
package com.ixronix.phase2.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixronix.phase2.R;

/**
 * Alert that only shows a message. Ok closes it.
 */
public class DisplayDialog {

    private String msg;
    private Context mContext;

    public DisplayDialog(Context context, String msg) {
        this.mContext = context;
        this.msg = msg;
    }

    public void displayDialog() {
        // Cancelable is left at its default, so Back or a tap outside also closes the alert, and
        // no choice is ever reported back to the caller.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext);

        // set title
        alertDialogBuilder.setTitle(mContext.getString(R.string.app_name));

        // set dialog message
        alertDialogBuilder.setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
