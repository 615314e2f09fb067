package com.dortara;

import android.content.DialogInterface;

/**
 * Closes the web page when the user has read that there is no connection.
 */
public class ConnectionDialogListener implements DialogInterface.OnClickListener {

    private final WebviewActivity activity;

    public ConnectionDialogListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Leaves the web page as well as the dialog.
        activity.finish();
    }
}
