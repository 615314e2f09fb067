package com.dortara;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Patterns;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.lantarel.app.R;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Small helpers shared by the screens.
 */
public class Helpers {

    private final Context context;

    public Helpers(Context context) {
        this.context = context;
    }

    /**
     * Colours the navigation bar with a colour resource; the callers colour the status bar
     * themselves.
     */
    public void applyWindowColor(Window window, int colorRes) {
        window.setNavigationBarColor(ContextCompat.getColor(context, colorRes));
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // ANDROID_ID differs between apps signed with different keys and between device users.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Whether a VPN tunnel interface is up. */
    public static boolean isVpnActive() {
        try {
            // Any interface that is up and named tun*, ppp* or pptp* counts; the name is the only
            // test.
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = network.getName();
                if (network.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // If the interfaces can't be read, the device counts as having no VPN.
            e.printStackTrace();
        }
        return false;
    }

    /** Offers are kept from a device whose traffic goes through a VPN. */
    public static boolean isRestricted() {
        return isVpnActive();
    }

    /** Whether the account is disabled. */
    public static boolean isBlocked(Context context) {
        // Read from the stored profile, so a disable is seen only after the profile is stored
        // again.
        return !new UserDataManager(context).isActive();
    }

    /** Earnings are kept from a disabled account and from a VPN. */
    public static boolean isRestricted(Context context) {
        return isBlocked(context) || isRestricted();
    }

    public static void showRestrictedDialog(AppCompatActivity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.restricted_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean isNetworkUnavailable(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // An active network that is still connecting also counts as unavailable.
        return network == null || !network.isConnected();
    }

    /** Takes the user to the settings where a connection is turned on. */
    public static void handleNoConnection(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static Boolean isNotEmpty(String value) {
        // A string of only whitespace counts as empty.
        return value != null && !value.trim().isEmpty();
    }

    public static Boolean isValidEmail(String email) {
        return isNotEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A UPI id is a handle and a bank's name joined by @, like name@bank. */
    public static Boolean isValidUpi(String upi) {
        // Example: a.b-1@okbank passes; ab@bank1 fails because the bank part allows letters only.
        return upi != null && upi.matches("[A-Za-z0-9.\\-_]{2,256}@[A-Za-z]{2,64}");
    }

    /** Whether the phone's clock is set by hand, which the earnings' cooldowns can't trust. */
    public static boolean isAutoTimeDisabled(Context context) {
        // A missing setting reads as 1, automatic, so the clock counts as trusted.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1) == 0;
    }

    /** Whether an 0xRRGGBB colour is dark enough to want light text on it. */
    public boolean isDarkColor(int color) {
        // Alpha is forced to opaque because calculateLuminance requires it. Example: 0x808080
        // gives about 0.22, so it counts as dark.
        return ColorUtils.calculateLuminance(0xFF000000 | color) < 0.5;
    }

    /** Shows a short message; the type (3 warning, 4 information) is the kind of message. */
    public static void showToast(String message, Context context, int type) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
