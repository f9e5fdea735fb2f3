package com.ixronix.phase2.bean;

import java.io.Serializable;

/**
 * Bean class for one confirmation statement and whether the driver has checked it.
 */
public class ConfirmationBean implements Serializable {
    private String name;
    private boolean isSelected;

    public ConfirmationBean(String name, boolean isSelected) {
        this.name = name;
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
