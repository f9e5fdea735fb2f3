/*
 * Holds the number and type of a job as two strings. The constructor sets both together, and the
 * setters replace either one alone, so a caller can update one value without building a new
 * object.
 */
package com.ixronix.phase2.bean;

import java.io.Serializable;

/**
 * Bean class for Current Job
 */
public class CurrentJob implements Serializable {

    private String currentJobNumber;
    private String currentJobType;

    public CurrentJob(String currentJobNumber, String currentJobType) {
        this.currentJobNumber = currentJobNumber;
        this.currentJobType = currentJobType;
    }

    public String getCurrentJobNumber() {
        return currentJobNumber;
    }

    public void setCurrentJobNumber(String currentJobNumber) {
        this.currentJobNumber = currentJobNumber;
    }

    public String getCurrentJobType() {
        return currentJobType;
    }

    public void setCurrentJobType(String currentJobType) {
        this.currentJobType = currentJobType;
    }
}
