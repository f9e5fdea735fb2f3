/*
 * Carries the details of one job as plain strings: line and service data, a "from" group and a
 * "to" group of address fields, tracking references, status and timing values. An object is either
 * built empty and filled through setters, or built in one step through the 27-argument
 * constructor; either way it is read back through the same getters. Nothing here parses or
 * validates input, so each value keeps whatever text the caller supplied and any conversion
 * happens where it is read. Every field is a String, so serializing the object needs no extra
 * handling.
 */
package com.ixronix.phase2.bean;

import java.io.Serializable;

/**
 * Bean class for Job.
 */
public class JobDetailBean implements Serializable {
    private String lineNumber;
    private String serviceType;
    private String readyTime;
    /**
     * Quantity and weight are stored as text. Comparing or summing them needs explicit parsing,
     * and an empty or non-numeric value is never rejected here.
     */
    private String quantity;
    private String weight;
    private String driverInstruction;
    private String vehicleType;
    private String companyBooked;
    /**
     * First of the five "from" fields (address, company, suburb code, suburb, contact). The five
     * "to" fields below mirror them, and the constructor takes both groups in this same order.
     */
    private String fromAddress;
    private String fromCompany;
    /**
     * The suburb code and suburb name are stored independently; nothing checks that they agree.
     */
    private String fromSuburbCode;
    private String fromSuburb;
    private String fromContact;
    private String toAddress;
    private String toCompany;
    private String toSuburbCode;
    private String toSuburb;
    private String toContact;
    private String pabNumber;
    private String barcodeId;
    private String clientReference;
    /**
     * Because run order is a String, sorting on it compares text, not numbers: "10" sorts before
     * "9". A numeric order needs parsing first.
     */
    private String runOrder;
    private String cageNumber;
    /**
     * The status is held as a String, not as a Constants.JobStatus value, and no mapping between
     * the two happens in this class.
     */
    private String jobStatus;
    /**
     * Waiting time, loading time and upgrade status are the last three constructor arguments,
     * after jobStatus.
     */
    private String waitingTime;
    private String loadingTime;
    /**
     * Held as a String, not as a Constants.JOB_VEHICLE_UPGRADE value.
     */
    private String vehicleUpgradeStatus;
    /**
     * ATL is not a constructor parameter, nor are pharmacistOnDuty and alwaysShow below. All three
     * stay null until their setters are called, even after the full constructor.
     */
    private String ATL;

    private String pharmacistOnDuty;
    private String alwaysShow;

    /**
     * Leaves every field null; each value must be filled through its setter before its getter
     * returns anything else.
     */
    public JobDetailBean() {
    }


    /**
     * Arguments are assigned by position and are all Strings. Swapping two of them, for example
     * fromSuburbCode and fromSuburb, still compiles and silently stores each value in the other's
     * field.
     */
    public JobDetailBean(String lineNumber, String serviceType, String readyTime, String quantity,
                         String weight, String driverInstruction, String vehicleType, String companyBooked,
                         String fromAddress, String fromCompany, String fromSuburbCode, String fromSuburb,
                         String fromContact, String toAddress, String toCompany, String toSuburbCode,
                         String toSuburb, String toContact, String pabNumber, String barcodeId,
                         String clientReference, String runOrder, String cageNumber, String jobStatus, String waitingTime, String loadingTime
            , String vehicleUpgradeStatus) {
        this.lineNumber = lineNumber;
        this.serviceType = serviceType;
        this.readyTime = readyTime;
        this.quantity = quantity;
        this.weight = weight;
        this.driverInstruction = driverInstruction;
        this.vehicleType = vehicleType;
        this.companyBooked = companyBooked;
        this.fromAddress = fromAddress;
        this.fromCompany = fromCompany;
        this.fromSuburbCode = fromSuburbCode;
        this.fromSuburb = fromSuburb;
        this.fromContact = fromContact;
        this.toAddress = toAddress;
        this.toCompany = toCompany;
        this.toSuburbCode = toSuburbCode;
        this.toSuburb = toSuburb;
        this.toContact = toContact;
        this.pabNumber = pabNumber;
        this.barcodeId = barcodeId;
        this.clientReference = clientReference;
        this.runOrder = runOrder;
        this.cageNumber = cageNumber;
        this.jobStatus = jobStatus;
        this.waitingTime = waitingTime;
        this.loadingTime = loadingTime;
        this.vehicleUpgradeStatus = vehicleUpgradeStatus;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(String lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getReadyTime() {
        return readyTime;
    }

    public void setReadyTime(String readyTime) {
        this.readyTime = readyTime;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getDriverInstruction() {
        return driverInstruction;
    }

    public void setDriverInstruction(String driverInstruction) {
        this.driverInstruction = driverInstruction;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getCompanyBooked() {
        return companyBooked;
    }

    public void setCompanyBooked(String companyBooked) {
        this.companyBooked = companyBooked;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getFromCompany() {
        return fromCompany;
    }

    public void setFromCompany(String fromCompany) {
        this.fromCompany = fromCompany;
    }

    public String getFromSuburbCode() {
        return fromSuburbCode;
    }

    public void setFromSuburbCode(String fromSuburbCode) {
        this.fromSuburbCode = fromSuburbCode;
    }

    public String getFromSuburb() {
        return fromSuburb;
    }

    public void setFromSuburb(String fromSuburb) {
        this.fromSuburb = fromSuburb;
    }

    public String getFromContact() {
        return fromContact;
    }

    public void setFromContact(String fromContact) {
        this.fromContact = fromContact;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getToCompany() {
        return toCompany;
    }

    public void setToCompany(String toCompany) {
        this.toCompany = toCompany;
    }

    public String getToSuburbCode() {
        return toSuburbCode;
    }

    public void setToSuburbCode(String toSuburbCode) {
        this.toSuburbCode = toSuburbCode;
    }

    public String getToSuburb() {
        return toSuburb;
    }

    public void setToSuburb(String toSuburb) {
        this.toSuburb = toSuburb;
    }

    public String getToContact() {
        return toContact;
    }

    public void setToContact(String toContact) {
        this.toContact = toContact;
    }

    public String getPabNumber() {
        return pabNumber;
    }

    public void setPabNumber(String pabNumber) {
        this.pabNumber = pabNumber;
    }

    public String getBarcodeId() {
        return barcodeId;
    }

    public void setBarcodeId(String barcodeId) {
        this.barcodeId = barcodeId;
    }

    public String getClientReference() {
        return clientReference;
    }

    public void setClientReference(String clientReference) {
        this.clientReference = clientReference;
    }

    public String getRunOrder() {
        return runOrder;
    }

    public void setRunOrder(String runOrder) {
        this.runOrder = runOrder;
    }

    public String getCageNumber() {
        return cageNumber;
    }

    public void setCageNumber(String cageNumber) {
        this.cageNumber = cageNumber;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    // setters for waiting time, loading time and vehicle upgrade status
    public void setWaitingTime(String waitingTime) {
        this.waitingTime = waitingTime;
    }

    public void setLoadingTime(String loadingTime) {
        this.loadingTime = loadingTime;

    }

    public void setVehicleUpgradeStatus(String vehicleUpgradeStatus) {
        this.vehicleUpgradeStatus = vehicleUpgradeStatus;
    }

    // getters for waiting time, loading time and vehicle upgrade status
    public String getWaitingTime() {
        return waitingTime;
    }

    public String getLoadingTime() {
        return loadingTime;
    }

    public String getVehicleUpgradeStatus() {
        return vehicleUpgradeStatus;
    }

    public String getATL() {
        return ATL;
    }

    public void setATL(String ATL) {
        this.ATL = ATL;
    }

    public String getPharmacistOnDuty() {
        return pharmacistOnDuty;
    }

    public void setPharmacistOnDuty(String pharmacistOnDuty) {
        this.pharmacistOnDuty = pharmacistOnDuty;
    }

    public String getAlwaysShow() {
        return alwaysShow;
    }

    public void setAlwaysShow(String alwaysShow) {
        this.alwaysShow = alwaysShow;
    }
}
