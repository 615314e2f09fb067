/*
 * Holds a user record as a Firestore-mappable bean. Every field is private and has a matching get,
 * set or is accessor, and the class declares no constructor, so Java supplies the public
 * no-argument one that Firestore's toObject needs. Firestore derives property names from the
 * accessor names, so getFirst_name maps to the document field first_name and isUsed_code maps to
 * used_code. List and session fields map to their own model classes. last_login is the one field
 * whose value Firestore can fill in on the server.
 */
package com.model;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.ArrayList;
import java.util.Date;

/**
 * User Model Class
 */
public class UserModel {
    /**
     * Primitive fields start at 0 or false and keep that value when a read document has no
     * matching field, so callers cannot tell a missing value from a stored zero.
     */
    private int id, credits, device_os, user_level;
    /**
     * String fields stay null until they are set or read from a document that holds them, and
     * their getters return null in that case.
     */
    private String uid, first_name, pic, email, invitelink, parent, country, mobile,
            device_id, device_model, device_brand, ip, version, fcm_token, currency, paypal, suspendReason;
    /**
     * Boolean getters use the is prefix, which Firestore strips, so these fields map to status,
     * welcome_bonus and used_code.
     */
    private boolean status, welcome_bonus, used_code;
    /**
     * points and revenue are double while the cashback amounts on the next line are float.
     * Arithmetic that mixes them widens the float to double, and storing a double back into a
     * cashback field needs an explicit cast that drops precision beyond about seven significant
     * digits.
     */
    private double points, revenue;
    private float cashback_pending, cashback_rejected, cashback_approved;

    /**
     * Unlike last_login, this Date has no annotation, so it is written exactly as set and stays
     * null if never set.
     */
    private Date registration_date;
    /**
     * When this object is written with last_login null, Firestore stores the server's commit time
     * in its place; a non-null value is written as given.
     */
    @ServerTimestamp
    private Date last_login;


    /**
     * The three list fields have no initializer and stay null until set or read, so callers must
     * check for null before iterating.
     */
    private ArrayList<String> ip_list;
    private ArrayList<UserDeviceModel> device_list;
    private ArrayList<AffiliateModel> affiliate_links;
    /**
     * Both fields have the type VideoSessionModel but map to separate document fields named after
     * their accessors, videoSessionModel and spinSessionModel.
     */
    private VideoSessionModel videoSessionModel, spinSessionModel;
    /**
     * The three check-in fields likewise share GameSessionModel and map to proCheckin, ppmCheckin
     * and gameCheckin.
     */
    private GameSessionModel proCheckin, ppmCheckin, gameCheckin;
    private String upi;
    private String social_handle;
    private String influencer_profile;
    private String affiliate_code;
    private int total_referrals;
    private double total_referral_bonus;

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes to it show up in
     * this model and in any later write of it.
     */
    public ArrayList<AffiliateModel> getAffiliate_links() {
        return affiliate_links;
    }

    /**
     * Keeps the caller's list reference, so the caller's later changes to that list also change
     * this model.
     */
    public void setAffiliate_links(ArrayList<AffiliateModel> affiliate_links) {
        this.affiliate_links = affiliate_links;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public float getCashback_pending() {
        return cashback_pending;
    }

    public void setCashback_pending(float cashback_pending) {
        this.cashback_pending = cashback_pending;
    }

    public float getCashback_rejected() {
        return cashback_rejected;
    }

    public void setCashback_rejected(float cashback_rejected) {
        this.cashback_rejected = cashback_rejected;
    }

    public float getCashback_approved() {
        return cashback_approved;
    }

    public void setCashback_approved(float cashback_approved) {
        this.cashback_approved = cashback_approved;
    }

    public GameSessionModel getGameCheckin() {
        return gameCheckin;
    }

    public void setGameCheckin(GameSessionModel gameCheckin) {
        this.gameCheckin = gameCheckin;
    }

    public VideoSessionModel getVideoSessionModel() {
        return videoSessionModel;
    }

    public void setVideoSessionModel(VideoSessionModel videoSessionModel) {
        this.videoSessionModel = videoSessionModel;
    }

    public ArrayList<String> getIp_list() {
        return ip_list;
    }

    public void setIp_list(ArrayList<String> ip_list) {
        this.ip_list = ip_list;
    }

    public ArrayList<UserDeviceModel> getDevice_list() {
        return device_list;
    }

    public void setDevice_list(ArrayList<UserDeviceModel> device_list) {
        this.device_list = device_list;
    }

    public VideoSessionModel getSpinSessionModel() {
        return spinSessionModel;
    }

    public void setSpinSessionModel(VideoSessionModel spinSessionModel) {
        this.spinSessionModel = spinSessionModel;
    }

    public GameSessionModel getPpmCheckin() {
        return ppmCheckin;
    }

    public void setPpmCheckin(GameSessionModel ppmCheckin) {
        this.ppmCheckin = ppmCheckin;
    }

    public GameSessionModel getProCheckin() {
        return proCheckin;
    }

    public void setProCheckin(GameSessionModel proCheckin) {
        this.proCheckin = proCheckin;
    }


    public String getSuspendReason() {
        return suspendReason;
    }

    public void setSuspendReason(String suspendReason) {
        this.suspendReason = suspendReason;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public boolean isUsed_code() {
        return used_code;
    }

    public void setUsed_code(boolean used_code) {
        this.used_code = used_code;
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

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public int getDevice_os() {
        return device_os;
    }

    public void setDevice_os(int device_os) {
        this.device_os = device_os;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPaypal() {
        return paypal;
    }

    public void setPaypal(String paypal) {
        this.paypal = paypal;
    }

    /**
     * id is an int separate from the String uid; the two are set and read independently, and
     * nothing here keeps them in step.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isWelcome_bonus() {
        return welcome_bonus;
    }

    public void setWelcome_bonus(boolean welcome_bonus) {
        this.welcome_bonus = welcome_bonus;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInvitelink() {
        return invitelink;
    }

    public void setInvitelink(String invitelink) {
        this.invitelink = invitelink;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Date getLast_login() {
        return last_login;
    }

    /**
     * Setting a non-null date here means the server timestamp is not applied on the next write.
     */
    public void setLast_login(Date last_login) {
        this.last_login = last_login;
    }

    public Date getRegistration_date() {
        return registration_date;
    }

    public void setRegistration_date(Date registration_date) {
        this.registration_date = registration_date;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFcm_token() {
        return fcm_token;
    }

    public void setFcm_token(String fcm_token) {
        this.fcm_token = fcm_token;
    }

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public String getUpi() {
        return upi;
    }

    public void setUpi(String upi) {
        this.upi = upi;
    }

    public String getSocial_handle() {
        return social_handle;
    }

    public void setSocial_handle(String social_handle) {
        this.social_handle = social_handle;
    }

    public String getInfluencer_profile() {
        return influencer_profile;
    }

    public void setInfluencer_profile(String influencer_profile) {
        this.influencer_profile = influencer_profile;
    }

    public String getAffiliate_code() {
        return affiliate_code;
    }

    public void setAffiliate_code(String affiliate_code) {
        this.affiliate_code = affiliate_code;
    }

    public int getTotal_referrals() {
        return total_referrals;
    }

    public void setTotal_referrals(int total_referrals) {
        this.total_referrals = total_referrals;
    }

    public double getTotal_referral_bonus() {
        return total_referral_bonus;
    }

    public void setTotal_referral_bonus(double total_referral_bonus) {
        this.total_referral_bonus = total_referral_bonus;
    }
}
