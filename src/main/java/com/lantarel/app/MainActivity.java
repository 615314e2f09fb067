package com.lantarel.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dortara.Helpers;
import com.dortara.InterstitialManager;
import com.dortara.SharedPreference;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.model.TransactionModel;
import com.model.UserModel;
import com.repository.APIManager;
import com.repository.UserRepository;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The launcher: on the first run it opens the intro, otherwise it shows the app's pages in a
 * pager with a navigation bar over them.
 */
public class MainActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public APIManager apiManager;
    public InterstitialManager interstitialManager;
    public Helpers helpers;
    public UserRepository userRepository;
    /** The user's id, the key of the user's documents. */
    public String sessionToken;
    private TabLayout navigation;
    private TextView balanceLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the first-run check, so the first launch also makes the user id and
        // sends its documents before the intro opens.
        startAccount();
        interstitialManager = new InterstitialManager(this, this);
        helpers = new Helpers(this);
        userRepository = new UserRepository(this);
        // first_run defaults to true, so the intro opens until it is stored as false. Finishing
        // keeps Back in the intro from returning to an empty screen.
        if (SharedPreference.getBoolean(this, "first_run", true)) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPager);
        navigation = findViewById(R.id.navigation);
        balanceLabel = findViewById(R.id.balance);
        // The pages that nothing else creates, in the order the callers page them.
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager(),
                new Fragment[]{new FragmentHome(), new FragmentSignup(), new FragmentGiftCards(), new FragmentProfile(),
                        new FragmentInvite(), new FragmentTravel()},
                new CharSequence[]{getString(R.string.home), getString(R.string.offers), getString(R.string.wallet),
                        getString(R.string.profile), getString(R.string.invite), getString(R.string.title_travel)}));
        navigation.setupWithViewPager(viewPager);
        findViewById(R.id.battles).setOnClickListener(v -> startActivity(new Intent(this, BattleActivity.class)));
    }

    /**
     * Writes the prefs that every screen reads, then brings the user's documents up to date and
     * loads the config and the profile. Sign-in is a service that is not rebuilt here: the user's
     * id is made on the first start and kept.
     */
    private void startAccount() {
        // An empty stored id is the only sign of a new user.
        sessionToken = SharedPreference.getString(this, "user_id", "");
        boolean newUser = sessionToken.isEmpty();
        if (newUser) {
            // A 32-character hex id: the UUID's 36 characters less its four dashes.
            sessionToken = UUID.randomUUID().toString().replace("-", "");
            SharedPreference.setString(this, "user_id", sessionToken);
            SharedPreference.setString(this, "google_ad_id", UUID.randomUUID().toString());
        }
        // A locale with no country is stored as "XX".
        String country = Locale.getDefault().getCountry().isEmpty() ? "XX" : Locale.getDefault().getCountry();
        SharedPreference.setString(this, "country_code", country);
        String ip = localIp();
        SharedPreference.setString(this, "user_ip", ip);

        apiManager = new APIManager(this);
        apiManager.getAppData().refresh(this);
        apiManager.handleDynamicLinkIntent(this, this::saveReferrer,
                e -> Log.w("MainActivity", "No dynamic link", e));
        // Only on the first start are the profile and the invite link created; later starts only
        // update the documents.
        if (newUser) {
            UserModel user = new UserModel();
            user.setUid(sessionToken);
            user.setStatus(true);
            user.setCountry(country);
            user.setRegistration_date(new Date());
            apiManager.saveUserProfile(user, aVoid -> Log.d("MainActivity", "User created"),
                    e -> Log.w("MainActivity", "User not created", e));
            apiManager.createInviteLink();
        }
        apiManager.saveUserInfo(this);
        apiManager.saveDeviceInfo();
        apiManager.addIpToList(ip);
        apiManager.flagVpnUser(sessionToken);
        // This can finish before setContentView or after a first-run finish, which is why
        // updateBalanceLabel checks for a null label.
        apiManager.loadUserProfile(task -> updateBalanceLabel());
    }

    /** An invite link (?invitedby=uid) names the referrer. */
    private void saveReferrer(PendingDynamicLinkData data) {
        // Null data means no link was pending. A link without invitedby leaves any stored
        // referral_id as it was.
        String referrer = data == null ? null : data.getLink().getQueryParameter("invitedby");
        if (referrer != null) {
            SharedPreference.setString(this, "referral_id", referrer);
        }
    }

    private static String localIp() {
        try {
            // The first non-loopback IPv4 address found on any interface is taken.
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // "NA" also when listing the interfaces fails or no interface has such an address.
        return "NA";
    }

    /**
     * A push message tells of a change to the user's coins or cashback (its balance, points and
     * type); the profile is loaded again so that every screen shows the new amounts.
     */
    public static void handlePushData(Context context, String message, String amount, String coins, String type) {
        // The method is static, so it builds its own APIManager from the given context, not the
        // activity's.
        new APIManager(context).loadUserProfile(task -> Log.d("MainActivity", "Profile reloaded for a push: " + type));
    }

    /** Shows the user's coins as last loaded, once the screen is up. */
    public void updateBalanceLabel() {
        if (balanceLabel != null) {
            balanceLabel.setText(getString(R.string.balance_label, apiManager.getUserData().getBalance()));
        }
    }

    /** Shows a page over the pager, which Back takes away again. */
    public void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** One step back: the page shown over the pager, or out of the app. */
    public void handleBackNavigation() {
        FragmentManager fm = getSupportFragmentManager();
        // Back takes away the page over the pager first; the app closes only when none is stacked.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    /** Records a spending of the user's: 6 a redeem order, 7 a cashback transfer. */
    public void saveTransaction(int type, String description, int amount) {
        TransactionModel transaction = new TransactionModel();
        transaction.setType(type);
        transaction.setSdk_name(description);
        transaction.setCredits(amount);
        // The ip stored is the one startAccount saved on this start, or "NA".
        transaction.setIp(SharedPreference.getString(this, "user_ip", "NA"));
        transaction.setStatus(1);
        apiManager.saveTransaction(transaction, reference -> Log.d("MainActivity", "Transaction saved"),
                e -> Log.w("MainActivity", "Transaction not saved", e));
    }

    /** Reloads the user's profile, whose balance a failed order may have changed. */
    public void fetchUserStatus() {
        apiManager.loadUserProfile(task -> updateBalanceLabel());
    }

    /** Opens the app's page in the store, where the user can review it. */
    public void rateApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /** Starts the app again from its launcher. */
    public void restartApp() {
        // CLEAR_TASK with NEW_TASK removes every activity of the task, so the launcher starts with
        // nothing behind it.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    public void setNavigationVisibility(boolean visible) {
        // GONE also frees the space of the navigation bar, unlike INVISIBLE.
        navigation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
