/*
 * Holds one coin movement as plain get/set pairs: the ids tid and oid, a name, sdk_name and ip
 * strings, int type and status codes, and credits and revenue amounts. No field is validated, so
 * whatever is set is stored as is, and unset fields read null or 0.
 */
package com.model;

/**
 * A credit or debit of the user's coins (users/{uid}/transactions).
 */
public class TransactionModel {
    private String tid;
    private String oid;
    private String oname;
    private String sdk_name;
    private String ip;
    private int type;
    private int status;
    /**
     * Doubles, so coin and revenue amounts can be fractional; sums of them carry binary rounding,
     * for example 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double credits;
    private double revenue;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOname() {
        return oname;
    }

    public void setOname(String oname) {
        this.oname = oname;
    }

    public String getSdk_name() {
        return sdk_name;
    }

    public void setSdk_name(String sdk_name) {
        this.sdk_name = sdk_name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getCredits() {
        return credits;
    }

    public void setCredits(double credits) {
        this.credits = credits;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }
}
