/*
 * Holds one mail message as strings: header, content, time, read flag and an id. The four-argument
 * constructor leaves mailId null, so the id has to be added afterwards with setMailId; the empty
 * constructor leaves every field null.
 */
package com.ixronix.phase2.bean;

import java.io.Serializable;

/**
 * Bean class for mail
 */
public class MailBean implements Serializable {
    private String mailId;
    private String mailHeader;
    private String mailContent;
    private String mailTime;
    private String mailRead;

    public MailBean(String mailHeader, String mailContent, String mailTime, String mailRead) {

        this.mailHeader = mailHeader;
        this.mailContent = mailContent;
        this.mailTime = mailTime;
        this.mailRead = mailRead;

    }

    public MailBean() {

    }


    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getMailId() {
        return mailId;
    }

    public String getMailHeader() {
        return mailHeader;
    }

    public String getMailContent() {
        return mailContent;
    }

    public String getMailTime() {
        return mailTime;
    }

    /**
     * Despite the "is" prefix, this returns the stored String rather than a boolean, so callers
     * compare its text.
     */
    public String isMailRead() {
        return mailRead;
    }

    public void setMailRead(String mailRead) {
        this.mailRead = mailRead;
    }

    public void setMailTime(String mailTime) {
        this.mailTime = mailTime;
    }

    public void setMailContent(String mailContent) {
        this.mailContent = mailContent;
    }

    public void setMailHeader(String mailHeader) {
        this.mailHeader = mailHeader;
    }
}
