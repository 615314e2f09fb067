/*
 * Holds one device entry as plain get/set pairs and defines equality over the device's identity,
 * leaving out last_modified, so repeat sign-ins on the same device compare equal and can be
 * matched in lists or sets.
 */
package com.model;

import java.util.Date;
import java.util.Objects;

/**
 * A device the user has signed in on, kept in the user's device_list.
 */
public class UserDeviceModel {
    private String device_brand;
    private String device_model;
    private String device_os;
    private String uid;
    private String device_id;
    private Date last_modified;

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

    public String getDevice_os() {
        return device_os;
    }

    public void setDevice_os(String device_os) {
        this.device_os = device_os;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public Date getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(Date last_modified) {
        this.last_modified = last_modified;
    }

    /**
     * The same device of the same user, whenever it was last seen.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false with no separate check; an
        // instance of a subclass can still compare equal.
        if (!(o instanceof UserDeviceModel)) {
            return false;
        }
        UserDeviceModel other = (UserDeviceModel) o;
        // Objects.equals treats two nulls as equal, so entries with all five fields unset match
        // each other. last_modified is skipped, so two entries that differ only in their timestamp
        // compare equal.
        return Objects.equals(device_id, other.device_id) && Objects.equals(uid, other.uid)
                && Objects.equals(device_brand, other.device_brand)
                && Objects.equals(device_model, other.device_model)
                && Objects.equals(device_os, other.device_os);
    }

    /**
     * Hashes the same five fields that equals compares, so equal entries always share a hash and
     * HashSet or HashMap lookups find them.
     */
    @Override
    public int hashCode() {
        return Objects.hash(device_id, uid, device_brand, device_model, device_os);
    }
}
