/*
 * Holds a call name and number fixed at construction; with no setters, the getters return exactly
 * what the constructor received.
 */
package com.ixronix.phase2.bean;

import java.io.Serializable;

/**
 * Bean class for Call
 */
public class CallBean implements Serializable {
    private String callName;
    private String callNumber;

    public CallBean(String callName, String callNumber) {
        this.callName = callName;
        this.callNumber = callNumber;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getCallName() {
        return callName;
    }
}
