package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Dynamic Links, whose server can't be reached here: a short link is made
 * under the given domain prefix and kept, and an intent that opens it gives back its long link.
 */
public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    /** Long links by the short links made for them. */
    final Map<Uri, Uri> links = new HashMap<>();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** The link that the intent carries, resolved if it is a short link; null without one. */
    public synchronized Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        // Only short links made in this process resolve; the SDK resolves them over the network.
        Uri link = links.get(data);
        return Tasks.forResult(new PendingDynamicLinkData(link != null ? link : data));
    }
}
