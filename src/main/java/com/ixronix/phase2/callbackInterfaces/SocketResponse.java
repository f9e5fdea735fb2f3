package com.ixronix.phase2.callbackInterfaces;

import com.ixronix.phase2.common.Constants;

public interface SocketResponse {
    /**
     * response gives the outcome, one of ERROR, SUCCESS or FAIL; getMsg and type carry the
     * payload.
     */
    void onGetResponse(Constants.Response response, String getMsg, String type);
}
