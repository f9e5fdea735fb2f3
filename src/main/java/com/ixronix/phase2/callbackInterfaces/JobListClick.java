package com.ixronix.phase2.callbackInterfaces;

import com.ixronix.phase2.bean.JobDetailBean;

public interface JobListClick {
    /**
     * The jobType argument is plain text, not a Constants.JobStatus value.
     */
    void jobClick(JobDetailBean jobObject, boolean isClick, String jobType);
}
