package com.dortara;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.model.GameSessionModel;
import com.model.UserDeviceModel;
import com.model.UserModel;
import com.model.VideoSessionModel;

import java.util.ArrayList;

/**
 * The user's profile as APIManager.loadUserProfile last stored it (pref user_data).
 */
public class UserDataManager {

    private final UserModel user;

    public UserDataManager(Context context) {
        // The profile is read once, here; a later store is seen only by a new instance.
        String json = SharedPreference.getString(context, "user_data", "");
        // With nothing stored, every field holds a new UserModel's default. The date format must
        // match the one the profile was stored with, or parsing fails.
        user = json.isEmpty() ? new UserModel() : new GsonBuilder().setDateFormat("MMM d, yyyy HH:mm:ss a")
                .create().fromJson(json, UserModel.class);
    }

    public String getUid() {
        return user.getUid();
    }

    public String getPic() {
        return user.getPic();
    }

    public String getFirstName() {
        return user.getFirst_name();
    }

    public ArrayList<String> getIpList() {
        return user.getIp_list();
    }

    public ArrayList<UserDeviceModel> getDeviceList() {
        return user.getDevice_list();
    }

    /** The user's level: 2 influencer, 3 disabled. */
    public int getUserLevel() {
        return user.getUser_level();
    }

    /** Who referred the user, empty if no one. */
    public String getReferredBy() {
        return user.getParent();
    }

    /** The user's own referral code, the user's id. */
    public String getReferralCode() {
        // It is the same value as getUid.
        return user.getUid();
    }

    /** The user's coins, whole. */
    public int getBalance() {
        // The fraction is dropped: 12.9 points reads as 12.
        return (int) user.getPoints();
    }

    /** The regular games' check-in: today's sessions and the last one's time. */
    public GameSessionModel getGameSession() {
        return user.getGameCheckin();
    }

    /** False once the account is disabled. */
    public boolean isActive() {
        return user.isStatus();
    }

    public String getEmail() {
        return user.getEmail();
    }

    public String getMobile() {
        return text(user.getMobile());
    }

    public String getPaypal() {
        return user.getPaypal();
    }

    public String getUpiId() {
        return text(user.getUpi());
    }

    public String getSocialHandle() {
        return user.getSocial_handle();
    }

    /** The influencer's profile link, empty until the influencer fills it in. */
    public String getInfluencerProfile() {
        return text(user.getInfluencer_profile());
    }

    public String getAffiliateCode() {
        return text(user.getAffiliate_code());
    }

    public String getInviteLink() {
        return user.getInvitelink();
    }

    /** INR or USD, the currency of the user's cashback. */
    public String getCurrency() {
        // A profile without a currency counts as USD.
        return user.getCurrency() == null ? "USD" : user.getCurrency();
    }

    /** Cashback tracked and awaiting approval. */
    public float getPendingAmount() {
        return user.getCashback_pending();
    }

    /** Cashback that was not approved. */
    public float getProcessingAmount() {
        return user.getCashback_rejected();
    }

    /** Approved cashback, which can be transferred. */
    public float getWithdrawableAmount() {
        return user.getCashback_approved();
    }

    /** The rewarded videos' check-in: today's views and the last one's time. */
    public VideoSessionModel getVideoSession() {
        return user.getVideoSessionModel();
    }

    /** How many users the user referred, as the referral function counts them. */
    public int getTotalReferrals() {
        return user.getTotal_referrals();
    }

    /** The coins the user's referrals brought. */
    public double getTotalReferralBonus() {
        return user.getTotal_referral_bonus();
    }

    /** The lucky wheel's check-in: today's spins and the last one's time. */
    public VideoSessionModel getSpinSession() {
        return user.getSpinSessionModel();
    }

    /** The play-per-minute check-in. */
    public GameSessionModel getPpmSession() {
        return user.getPpmCheckin();
    }

    /** The pro games' check-in. */
    public GameSessionModel getProSession() {
        return user.getProCheckin();
    }

    /** A detail the user has not given yet reads as empty, as the screens test it. */
    private static String text(String value) {
        // Turns null into an empty string so callers can test isEmpty without a null check.
        return value == null ? "" : value;
    }
}
