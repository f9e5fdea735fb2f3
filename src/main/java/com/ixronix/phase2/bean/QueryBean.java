/*
 * Pairs an int query number with its name. Both are fixed by the constructor, since there are no
 * setters, and the getters return them unchanged.
 */
package com.ixronix.phase2.bean;

import java.io.Serializable;

/**
 * Bean class for query.
 */
public class QueryBean implements Serializable {
    private int queryNumber;
    private String queryName;

    public QueryBean(int queryNumber, String queryName) {
        this.queryNumber = queryNumber;
        this.queryName = queryName;
    }

    public int getQueryNumber() {
        return queryNumber;
    }

    public String getQueryName() {
        return queryName;
    }
}
