package com.ixronix.phase2.callbackInterfaces;

/**
 * Callback for cancel job button click in the dialog.
 */
public interface CancelJobClick {
    /**
     * No job is passed, so the implementer must already hold the job being cancelled.
     */
    void cancelJobClick();
}
