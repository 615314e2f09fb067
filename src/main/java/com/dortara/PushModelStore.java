/*
 * Appends offers to a JSON list kept in the preference push_models.
 */
package com.dortara;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.model.PushModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers that push notifications brought, kept on the device (pref push_models), newest last.
 */
public class PushModelStore {

    private final Context context;

    public PushModelStore(Context context) {
        this.context = context;
    }

    public void save(PushModel model) {
        // The default "[]" makes the first save start from an empty list. Each save reads, appends
        // and rewrites the whole list.
        List<PushModel> models = new Gson().fromJson(SharedPreference.getString(context, "push_models", "[]"),
                new TypeToken<ArrayList<PushModel>>() { }.getType());
        models.add(model);
        SharedPreference.setString(context, "push_models", new Gson().toJson(models));
    }
}
