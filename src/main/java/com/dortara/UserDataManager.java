package com.dortara;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.model.UserDeviceModel;
import com.model.UserModel;

import java.util.ArrayList;

/**
 * The user's profile as APIManager.loadUserProfile last stored it (pref user_data).
 */
public class UserDataManager {

    private final UserModel user;

    public UserDataManager(Context context) {
        String json = SharedPreference.getString(context, "user_data", "");
        user = json.isEmpty() ? new UserModel() : new GsonBuilder().setDateFormat("MMM d, yyyy HH:mm:ss a")
                .create().fromJson(json, UserModel.class);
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
}
