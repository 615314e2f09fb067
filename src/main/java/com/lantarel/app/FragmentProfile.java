/*
 * Shows the user's profile: email, then mobile or PayPal depending on the stored country code,
 * UID, balance and app version, plus links to the balance, affiliate, intro, FAQ, terms, privacy
 * and social pages and a sign-out row. onViewCreated runs refreshDetails and refreshIcons once;
 * onResume afterwards refreshes only the balance. Tapping a status icon opens a bottom-sheet
 * dialog that edits one field. saveField writes that field to the user's Firestore document, first
 * checking that a changed mobile number is not already registered. onUpdateComplete then reloads
 * the profile and redraws both sections. progressIndicator belongs to the most recently opened
 * dialog.
 */
package com.lantarel.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dortara.AdsListener;
import com.dortara.AppConstants;
import com.dortara.Helpers;
import com.dortara.SharedPreference;
import com.repository.APIManager;
import com.squareup.picasso.Picasso;

public class FragmentProfile extends Fragment implements AppConstants {
    /**
     * Reassigned on each showEditDialog call. It is null until a dialog has been opened, and
     * hideProgress and showProgress dereference it without a check.
     */
    private CircularProgressIndicator progressIndicator;
    private APIManager apiManager;
    /**
     * Cached so onCreateView inflates the layout once and returns the same view afterwards.
     */
    private View rootView = null;
    Context context;
    /**
     * Keeps the initial binding and drawing to the first onViewCreated of this fragment instance.
     */
    private boolean initialized = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) rootView = inflater.inflate(R.layout.activity_profile, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the balance is redrawn on resume. The other fields change through the edit dialog,
        // which redraws them itself.
        if (rootView != null) refreshBalance();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initialized) {
            initialized = true;
            // getView returns the view produced by onCreateView, which keeps rootView pointing at
            // the inflated layout.
            rootView = getView();
            context = getContext();
            apiManager = new APIManager(context);
            refreshDetails();
            refreshIcons();
        }
    }

    /**
     * Builds a bottom sheet for one field and sets up its input from source. Confirm maps source
     * to the Firestore field name and hands the current text to saveField. The dialog is shown
     * only while the fragment is attached.
     */
    @SuppressLint("SetTextI18n")
    private void showEditDialog(int source) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        // Removes the title and makes the window background transparent so only the dialog_edit
        // layout is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_edit);
        // Points the shared progress helpers at this dialog's indicator for the save that follows.
        progressIndicator = dialog.findViewById(R.id.progress);
        TextView tvTitle = dialog.findViewById(R.id.title);
        EditText etValue = dialog.findViewById(R.id.value);
        CardView btnConfirm = dialog.findViewById(R.id.btn_confirm);

        // 0 = email, 1 = mobile, 2 = paypal
        switch (source) {
            case 0:
                // The input field is set up only when the title view was found; otherwise it keeps
                // its defaults.
                if (tvTitle != null) {
                    tvTitle.setText(context.getResources().getString(R.string.dialog_header_email));
                    if (etValue != null) {
                        etValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        etValue.setHint("enter email");
                    }
                }
                break;
            case 1:
                if (tvTitle != null) {
                    tvTitle.setText(context.getResources().getString(R.string.dialog_header_mobile));
                    if (etValue != null) {
                        // Limits the entry to 10 characters and brings up the phone keyboard.
                        etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        etValue.setInputType(InputType.TYPE_CLASS_PHONE);
                        etValue.setHint("enter 10 digit mobile");
                    }
                }
                break;
            case 2:
                if (tvTitle != null) {
                    tvTitle.setText(context.getResources().getString(R.string.dialog_header_paypal));
                    if (etValue != null) {
                        etValue.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                        etValue.setHint("enter paypal email");
                    }
                }
                break;
        }
        if (btnConfirm != null) btnConfirm.setOnClickListener(v -> {
            if (etValue != null) {
                // The field name becomes the Firestore key. The only callers here pass 0, 1 or 2,
                // so the null default is not reached from this class.
                String key = "";
                switch (source) {
                    case 0:
                        key = "email";
                        break;
                    case 1:
                        key = "mobile";
                        break;
                    case 2:
                        key = "paypal";
                        break;
                    default:
                        key = null;
                }

                // The text is read at click time. The dialog is passed along so that a successful
                // save can dismiss it.
                saveField(dialog, key, etValue.getText().toString(), source);
            }
        });
        if (isAdded()) dialog.show();
    }

    private void onEmailClick(View v) {
        showEditDialog(0);
    }

    private void onMobileClick(View v) {
        showEditDialog(1);
    }

    private void onSignOutClick(View v) {
        ((MainActivity) context).restartApp();
    }

    private void onFacebookClick(View v) {
        openFacebook();
    }

    private void onTwitterClick(View v) {
        openTwitter();
    }

    private void onInstagramClick(View v) {
        openInstagram();
    }

    private void onPaypalClick(View v) {
        showEditDialog(2);
    }

    private void onAffiliateClick(View v) {
        ((MainActivity) context).showFragment(new FragmentAffiliate(), "FragmentBalance");
    }

    private void onCopyUidClick(View v) {
        // Copies the UID as plain text. The confirmation toast is shown whether or not the
        // clipboard service was available.
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("exampleapp_uid", apiManager.getUserData().getUid());
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        Helpers.showToast("Unique ID Copied", context, 1);
    }

    private void onIntroClick(View v) {
        MainActivity mainActivity = (MainActivity) context;
        // IntroActivity starts only when the interstitial manager's onAdClosed callback fires.
        mainActivity.interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(context, IntroActivity.class));
            }
        });
    }

    private void onFaqClick(View v) {
        MainActivity mainActivity = (MainActivity) context;
        // FAQActivity starts only when the interstitial manager's onAdClosed callback fires.
        mainActivity.interstitialManager.showInterstitial(new AdsListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(context, FAQActivity.class));
            }
        });
    }

    private void onTermsClick(View v) {
        Bundle bundle = new Bundle();
        // Terms and privacy both open FragmentTerms; the "linkTo" argument selects which page it
        // shows.
        bundle.putString("linkTo", "Terms & Conditions");
        Fragment fragment = new FragmentTerms();
        fragment.setArguments(bundle);
        ((MainActivity) context).showFragment(fragment, "FragmentTerms");
    }

    private void onPrivacyClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("linkTo", "Privacy Policy");
        Fragment fragment = new FragmentTerms();
        fragment.setArguments(bundle);
        ((MainActivity) context).showFragment(fragment, "FragmentTerms");
    }

    private void onBalanceClick(View v) {
        ((MainActivity) context).showFragment(new FragmentBalance(), "FragmentBalance");
    }

    /**
     * Runs after the profile reload. It dismisses the dialog and redraws details and icons, so the
     * new value and its status icon appear. The toast fills the field key into the field_updated
     * string.
     */
    private void onUpdateSuccess(Dialog dialog, String key, Task task) {
        hideProgress();
        dialog.dismiss();
        refreshDetails();
        refreshIcons();
        Helpers.showToast(String.format(context.getResources().getString(R.string.field_updated), key), context, 1);
    }

    private void onUpdateComplete(Dialog dialog, String key, Task task) {
        // Reloads the user profile once the Firestore update has succeeded.
        if (task.isSuccessful()) {
            // The reload's task is passed on, but onUpdateSuccess does not inspect its outcome.
            apiManager.loadUserProfile(loadTask -> onUpdateSuccess(dialog, key, loadTask));
        } else {
            // On failure the dialog stays open, so the user can edit the value and confirm again.
            hideProgress();
            Helpers.showToast(context.getResources().getString(R.string.fail_message), context, 3);
        }
    }

    private void openFacebook() {
        // getPackageInfo throws when the Facebook app is not installed. The broad catch then opens
        // the web page in any viewer, and it also catches a failure to start the app link.
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp")));
        }
    }

    private void openInstagram() {
        Uri uri = Uri.parse("https://www.instagram.com/exampleapp/");
        Intent likeInstagram = new Intent(Intent.ACTION_VIEW, uri);
        // Targeting the Instagram package makes the intent fail with ActivityNotFoundException
        // when the app is missing, which falls back to an untargeted view intent.
        likeInstagram.setPackage("com.instagram.android");
        try {
            startActivity(likeInstagram);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleapp/")));
        }
    }

    private void openTwitter() {
        Uri uri = Uri.parse("https://twitter.com/ExampleApp");
        Intent likeTwitter = new Intent(Intent.ACTION_VIEW, uri);
        // Same pattern as Instagram: target the Twitter app first, and on
        // ActivityNotFoundException open the page with any handler.
        likeTwitter.setPackage("com.twitter.android");
        try {
            startActivity(likeTwitter);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleApp")));
        }
    }

    /**
     * Binds every click listener and sets every status icon from the cached user data. It runs
     * again after each successful edit, which replaces the earlier listeners.
     */
    private void refreshIcons() {
        ImageView imgEmailStatus = rootView.findViewById(R.id.email_status);
        ImageView imgMobileStatus = rootView.findViewById(R.id.mobile_status);
        ImageView imgPaypalStatus = rootView.findViewById(R.id.paypal_status);

        ImageView imgCopyUid = rootView.findViewById(R.id.copy_uid);
        ImageView imgFacebook = rootView.findViewById(R.id.btn_facebook);
        ImageView imgInstagram = rootView.findViewById(R.id.btn_instagram);
        ImageView imgTwitter = rootView.findViewById(R.id.btn_twitter);
        LinearLayout rowBalance = rootView.findViewById(R.id.row_balance);
        LinearLayout rowIntro = rootView.findViewById(R.id.row_intro);
        LinearLayout rowFaq = rootView.findViewById(R.id.row_faq);
        LinearLayout rowTnc = rootView.findViewById(R.id.row_tnc);
        LinearLayout rowPrivacy = rootView.findViewById(R.id.row_privacy);
        LinearLayout rowLogout = rootView.findViewById(R.id.row_logout);
        LinearLayout rowAffiliate = rootView.findViewById(R.id.row_affiliate);
        ImageView imgAffiliateStatus = rootView.findViewById(R.id.affiliate_status);

        imgEmailStatus.setOnClickListener(this::onEmailClick);
        imgMobileStatus.setOnClickListener(this::onMobileClick);
        imgPaypalStatus.setOnClickListener(this::onPaypalClick);

        // Only user level 2 sees the affiliate row. Its status icon stays visible while the
        // affiliate code is empty and is hidden once a code exists.
        if (apiManager.getUserData().getUserLevel() == 2) {
            rowAffiliate.setVisibility(View.VISIBLE);
            if (apiManager.getUserData().getAffiliateCode().isEmpty()) {
                imgAffiliateStatus.setVisibility(View.VISIBLE);
            } else {
                imgAffiliateStatus.setVisibility(View.GONE);
            }
        } else {
            rowAffiliate.setVisibility(View.GONE);
        }

        rowAffiliate.setOnClickListener(this::onAffiliateClick);
        imgCopyUid.setOnClickListener(this::onCopyUidClick);

        rowIntro.setOnClickListener(this::onIntroClick);
        rowFaq.setOnClickListener(this::onFaqClick);
        rowTnc.setOnClickListener(this::onTermsClick);
        rowPrivacy.setOnClickListener(this::onPrivacyClick);
        rowBalance.setOnClickListener(this::onBalanceClick);
        rowLogout.setOnClickListener(this::onSignOutClick);

        // A stored email hides its edit icon, so the email can no longer be changed from this
        // screen. Mobile and PayPal keep a tappable icon showing the verified or edit state.
        if (!TextUtils.isEmpty(apiManager.getUserData().getEmail())) {
            imgEmailStatus.setVisibility(View.GONE);
        } else {
            Picasso.get().load(R.drawable.ic_edit)
                    .error(R.drawable.ic_edit).into(imgEmailStatus);
        }

        if (!TextUtils.isEmpty(apiManager.getUserData().getMobile())) {
            Picasso.get().load(R.drawable.ic_verified)
                    .error(R.drawable.ic_verified).into(imgMobileStatus);
        } else {
            Picasso.get().load(R.drawable.ic_edit)
                    .error(R.drawable.ic_edit).into(imgMobileStatus);
        }

        if (!TextUtils.isEmpty(apiManager.getUserData().getPaypal())) {
            Picasso.get().load(R.drawable.ic_verified)
                    .error(R.drawable.ic_verified).into(imgPaypalStatus);
        } else {
            Picasso.get().load(R.drawable.ic_edit)
                    .error(R.drawable.ic_edit).into(imgPaypalStatus);
        }
        imgFacebook.setOnClickListener(this::onFacebookClick);
        imgTwitter.setOnClickListener(this::onTwitterClick);
        imgInstagram.setOnClickListener(this::onInstagramClick);
    }

    @SuppressLint("SetTextI18n")
    private void refreshDetails() {
        TextView tvName = rootView.findViewById(R.id.name);
        TextView tvPhone = rootView.findViewById(R.id.phone);
        TextView tvPaypal = rootView.findViewById(R.id.paypal);
        TextView tvUid = rootView.findViewById(R.id.uid);
        TextView tvVersion = rootView.findViewById(R.id.version);
        LinearLayout rowPhone = rootView.findViewById(R.id.row_phone);
        LinearLayout rowPaypal = rootView.findViewById(R.id.row_paypal);

        if (!TextUtils.isEmpty(apiManager.getUserData().getEmail())) {
            tvName.setText(apiManager.getUserData().getEmail());
        } else {
            tvName.setText("-");
        }

        if (SharedPreference.getString(context, "country_code", "XX").contentEquals("IN")) {
            if (!TextUtils.isEmpty(apiManager.getUserData().getMobile())) {
                tvPhone.setText(apiManager.getUserData().getMobile());
            } else {
                tvPhone.setText("-");
            }
            rowPhone.setVisibility(View.VISIBLE);
            rowPaypal.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(apiManager.getUserData().getPaypal())) {
                tvPaypal.setText(apiManager.getUserData().getPaypal());
            } else {
                tvPaypal.setText("-");
            }
            rowPaypal.setVisibility(View.VISIBLE);
            rowPhone.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(apiManager.getUserData().getUid())) {
            tvUid.setText(apiManager.getUserData().getUid());
        } else {
            tvUid.setText("-");
        }

        // Balance is drawn here as well as on resume, so the first display does not wait for
        // onResume.
        refreshBalance();
        tvVersion.setText(String.format(context.getResources().getString(R.string.version), "2.0021"));
    }

    @SuppressLint("SetTextI18n")
    private void refreshBalance() {
        // apiManager is null before onViewCreated has run. The value comes from the cached user
        // data and is not fetched again.
        if (apiManager != null) {
            TextView tvBalance = rootView.findViewById(R.id.balance);
            tvBalance.setText(String.valueOf(apiManager.getUserData().getBalance()));
        }
    }

    /**
     * Shows progress and writes one field to the "users" document keyed by
     * MainActivity.sessionToken. A mobile number that differs from the current one is first
     * checked with checkMobileRegistered; the same number, email and PayPal are written directly.
     * If the token is empty, nothing is written and the progress indicator stays shown.
     */
    private void saveField(Dialog dialog, String key, String value, int source) {
        showProgress();
        if (source == 1 && !apiManager.getUserData().getMobile().contentEquals(value)) {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.userRepository.checkMobileRegistered(value, new OnSuccessListener<Object>() {
                @Override
                public void onSuccess(Object inUse) {
                    Log.d("Mobile Used ", inUse.toString());
                    // The check reports errors by passing an Exception as its result, so the type
                    // is tested before the result is cast to Boolean.
                    if (inUse instanceof Exception) {
                        hideProgress();
                        Helpers.showToast(context.getResources().getString(R.string.fail_message), context, 3);
                    } else if ((Boolean) inUse) {
                        hideProgress();
                        Helpers.showToast("Mobile Number Already In Use", context, 2);
                    } else {
                        FirebaseFirestore db = FirebaseFirestore.getInstance();
                        String uid = ((MainActivity) context).sessionToken;
                        // The write runs only with a non-empty session token, which is used as the
                        // document ID.
                        if (!uid.isEmpty()) {
                            db.collection("users")
                                    .document(uid)
                                    .update(key, value)
                                    .addOnCompleteListener(task -> onUpdateComplete(dialog, key, task));
                        }
                    }
                }
            });
        } else {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            String uid = ((MainActivity) context).sessionToken;
            if (!uid.isEmpty()) {
                db.collection("users")
                        .document(uid)
                        .update(key, value)
                        .addOnCompleteListener(task -> onUpdateComplete(dialog, key, task));
            }
        }
    }

    /**
     * Needs a dialog to have been opened first, because progressIndicator is bound in
     * showEditDialog.
     */
    public void hideProgress() {
        progressIndicator.setVisibility(View.GONE);
    }

    public void showProgress() {
        // Only switches from GONE, so an indicator that is INVISIBLE is left unchanged.
        if (progressIndicator.getVisibility() == View.GONE) progressIndicator.setVisibility(View.VISIBLE);
    }
}
