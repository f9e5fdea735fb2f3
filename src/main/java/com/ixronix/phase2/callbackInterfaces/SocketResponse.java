package com.ixronix.phase2.callbackInterfaces;

import com.ixronix.phase2.common.Constants;

public interface SocketResponse {
    /**
     * status gives the outcome, one of ERROR, SUCCESS or FAIL; command is the command sent and
     * response carries the reply.
     */
    void onGetResponse(Constants.Response status, String command, String response);
}
