package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog (Facebook sharing is a social network's service,
 * not rebuilt here): the link and its quote go to the Facebook app as a plain text share, and the
 * dialog can show only where that app is installed.
 */
public class ShareDialog {

    private static final String FACEBOOK_APP = "com.facebook.katana";
    private static boolean installed;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        installed = activity.getPackageManager().getLaunchIntentForPackage(FACEBOOK_APP) != null;
    }

    public ShareDialog(Fragment fragment) {
        this(fragment.requireActivity());
    }

    /** Whether the content can be shared: the Facebook app is installed. */
    public static boolean canShow(Class<?> contentType) {
        // False until a dialog is built or without the app; Facebook's falls back to a web dialog.
        return installed && contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_APP).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.quote + " " + content.contentUrl));
    }
}
