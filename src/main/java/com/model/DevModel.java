/*
 * Holds one registered device's fields as plain get/set pairs with no checks, so any field may be
 * null and setters store exactly what they receive. The accessor names keep their underscores, so
 * a mapper that derives property names from getters sees device_os, device_brand and device_model
 * unchanged.
 */
package com.model;

/**
 * A device that has been registered to an account (devices collection).
 */
public class DevModel {
    /**
     * Null until setId is called; nothing here generates it.
     */
    private String id;
    private String uid;
    private String device_os;
    private String device_brand;
    private String device_model;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDevice_os() {
        return device_os;
    }

    public void setDevice_os(String device_os) {
        this.device_os = device_os;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }
}
