package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

/**
 * Stand-in for Toasty (com.github.GrenderG:Toasty, which no registry serves): a toast coloured by
 * its kind, green for a success, red for an error and blue for information.
 */
public class Toasty {

    public static Toast success(Context context, CharSequence message, int duration) {
        return coloured(context, message, duration, Color.rgb(56, 142, 60));
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return coloured(context, message, duration, Color.rgb(211, 47, 47));
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return coloured(context, message, duration, Color.rgb(25, 118, 210));
    }

    private static Toast coloured(Context context, CharSequence message, int duration, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        // Android 11 text toasts have no view and stay plain here; Toasty sets its own.
        if (toast.getView() != null) {
            toast.getView().setBackgroundColor(color);
        }
        return toast;
    }
}
