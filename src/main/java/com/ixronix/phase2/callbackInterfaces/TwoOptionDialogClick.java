package com.ixronix.phase2.callbackInterfaces;

/**
 * Callback for ok, cancel button click in the two option dialog.
 */
public interface TwoOptionDialogClick {
    /**
     * Both buttons receive isRedeliveryDialog, the only context the callback gets.
     */
    void okClick(boolean isRedeliveryDialog);
    void cancelClick(boolean isRedeliveryDialog);
}
