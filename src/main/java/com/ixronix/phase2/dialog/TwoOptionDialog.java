package com.ixronix.phase2.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixronix.phase2.R;
import com.ixronix.phase2.callbackInterfaces.TwoOptionDialogClick;

/**
 * Alert with Ok and Cancel. Both buttons pass the flag given at construction back to the caller.
 */
public class TwoOptionDialog {

    private String msg;
    private Context mContext;
    private TwoOptionDialogClick twoOptionDialogClick;
    private boolean flag;

    public TwoOptionDialog(Context context, String msg, TwoOptionDialogClick twoOptionDialogClick, boolean flag) {
        this.mContext = context;
        this.msg = msg;
        this.twoOptionDialogClick = twoOptionDialogClick;
        this.flag = flag;
    }

    public void displayDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext);

        // set title
        alertDialogBuilder.setTitle(mContext.getString(R.string.app_name));

        // Not cancelable, so one of the two buttons is always chosen.
        alertDialogBuilder.setMessage(msg).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        twoOptionDialogClick.okClick(flag);
                    }
                })
                .setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        twoOptionDialogClick.cancelClick(flag);
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
