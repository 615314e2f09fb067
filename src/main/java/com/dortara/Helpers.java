package com.dortara;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;

import androidx.core.content.ContextCompat;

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
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Whether a VPN tunnel interface is up. */
    public static boolean isVpnActive() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = network.getName();
                if (network.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }
}
