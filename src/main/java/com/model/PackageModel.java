/*
 * Records one credited install as three strings with plain get/set pairs: the package id, the
 * account uid and upid. Nothing is checked, so any of them may be null.
 */
package com.model;

/**
 * An app install credited on one device (package_modules collection).
 */
public class PackageModel {
    private String package_id;
    private String uid;
    private String upid;

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUpid() {
        return upid;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }
}
