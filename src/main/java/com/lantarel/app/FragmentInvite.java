/*
 * Shows the user's referral details and lets them share an invite link through several channels.
 * onCreateView inflates one layout and caches it. onViewCreated does one-time setup: it reads user
 * and app data from APIManager, fills the bonus, code and earnings texts, and makes the fragment
 * itself the click listener for five cards. onClick then routes by view id to a system chooser,
 * the Facebook share dialog, a WhatsApp-targeted send, an SMS composer, or a swap to
 * FragmentReferrals. Every share path uses the invite Uri and referral code stored during setup,
 * and the listeners are only registered after those are set.
 */
package com.lantarel.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dortara.Helpers;
import com.repository.APIManager;

public class FragmentInvite extends Fragment implements View.OnClickListener {
    private View rootView = null;
    /**
     * Guards onViewCreated so that setup, listener registration and ShareDialog creation run once
     * per fragment instance, even when the cached view is handed out again.
     */
    private boolean initialized = false;
    private Context context;
    private ShareDialog shareDialog;
    /**
     * Parsed once from the user's invite link during setup and reused by the chooser, Facebook,
     * WhatsApp and SMS paths.
     */
    private Uri inviteUri;
    private String referralCode;
    private APIManager apiManager;

    public FragmentInvite() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate only on the first call; later calls return the cached view with whatever text it
        // already shows.
        if (this.rootView == null)
            this.rootView = inflater.inflate(R.layout.fragment_invite, container, false);
        return this.rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!this.initialized) {
            this.initialized = true;
            this.context = getActivity();
            this.rootView = getView();
            this.apiManager = new APIManager(context);
            this.inviteUri = Uri.parse(apiManager.getUserData().getInviteLink());

            TextView bonusText = this.rootView.findViewById(R.id.bonus_text);
            TextView earningText = this.rootView.findViewById(R.id.earning_text);
            TextView referralCodeText = this.rootView.findViewById(R.id.referal_code_text);
            CardView referralsButton = this.rootView.findViewById(R.id.referrals);

            this.referralCode = String.valueOf(this.apiManager.getUserData().getReferralCode());
            String bonusPercent = String.valueOf(this.apiManager.getAppData().getReferralPercent());
            // %% is a literal percent sign, so a referral percent of 10 shows as "You Earn 10% for
            // lifetime".
            bonusText.setText(String.format("You Earn %s%% for lifetime", bonusPercent));
            // These string resources are format patterns; the referral code and the bonus percent
            // are substituted into their placeholders.
            referralCodeText.setText(String.format(this.context.getResources().getString(R.string.your_referral_code), this.referralCode));
            earningText.setText(String.format(this.context.getResources().getString(R.string.tell_friends_earn), bonusPercent));

            CardView fbShare = this.rootView.findViewById(R.id.share_facebook);
            CardView share = this.rootView.findViewById(R.id.share);
            CardView whatsApp = this.rootView.findViewById(R.id.share_whatsapp);
            CardView sendSms = this.rootView.findViewById(R.id.share_sms);

            showEarnings();

            fbShare.setOnClickListener(this);
            share.setOnClickListener(this);
            whatsApp.setOnClickListener(this);
            sendSms.setOnClickListener(this);

            // Bound to this fragment and created once, after the view exists.
            this.shareDialog = new ShareDialog(this);

            referralsButton.setOnClickListener(this);
        }

    }


    /**
     * Builds a plain-text ACTION_SEND whose message is the message resource formatted around the
     * link, adds a subject, and wraps it in a system chooser so the user picks the target app.
     */
    private void shareViaChooser(Uri link) {
        String subject = this.context.getResources().getString(R.string.subject_text);
        String message = String.format(this.context.getResources().getString(R.string.message), link);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, this.context.getResources().getText(R.string.send_to)));
    }

    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.share) {
            shareViaChooser(this.inviteUri);
        } else if (viewId == R.id.share_facebook) {
            // The message resource is used unformatted here; the link travels separately as the
            // content URL.
            String fbmsg = context.getResources().getString(R.string.message);
            // If the dialog cannot show link content, the click does nothing.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder().setQuote(fbmsg).setContentUrl(this.inviteUri).build();
                this.shareDialog.show(linkContent);
            }
        } else if (viewId == R.id.share_whatsapp) {
            shareViaWhatsApp();
        } else if (viewId == R.id.share_sms) {
            shareViaSms();
        } else if (viewId == R.id.referrals) {
            // Replaces the content of fragment_container with a new referrals list and adds the
            // transaction to the back stack. Back then returns here, and the cached view and
            // initialized flag skip setup.
            Fragment referralFragment = new FragmentReferrals();
            getParentFragmentManager().beginTransaction().replace(R.id.fragment_container, referralFragment).addToBackStack("FragmentReferrals").commit();
        }
    }

    /**
     * Formats the total-earnings resource with the referral count and the total bonus, then
     * renders it through Html.fromHtml so that markup in the resource shows as styled text.
     */
    private void showEarnings() {
        String totalRefBonus = String.valueOf(apiManager.getUserData().getTotalReferralBonus());
        TextView earnings = this.rootView.findViewById(R.id.total_earnings);
        earnings.setText(Html.fromHtml(String.format(this.context.getResources().getString(R.string.total_refferel_earnings), apiManager.getUserData().getTotalReferrals(), totalRefBonus)));
    }

    /**
     * Sends the WhatsApp message, built from the referral code and the link, directly to the
     * com.whatsapp package. The package must be installed and must resolve an ACTION_SEND
     * text/plain activity; failing either check shows the same not-installed toast.
     */
    private void shareViaWhatsApp() {
        if (isPackageInstalled("com.whatsapp", this.context.getPackageManager())) {
            String link = this.inviteUri.toString();
            String message = String.format(this.context.getResources().getString(R.string.message_whatsapp), this.referralCode, link);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            if (sendIntent.resolveActivity(this.context.getPackageManager()) != null) {
                startActivity(sendIntent);
            } else {
                Toast.makeText(this.context, "WhatsApp" + this.context.getResources().getString(R.string.not_installed), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this.context, "WhatsApp" + this.context.getResources().getString(R.string.not_installed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a compose screen through ACTION_VIEW with the MMS/SMS directory type, prefilled
     * through the sms_body extra with the same text as the WhatsApp path. If no activity takes the
     * intent, startActivity throws and a toast is shown instead.
     */
    private void shareViaSms() {
        String link = this.inviteUri.toString();
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        String message = String.format(this.context.getResources().getString(R.string.message_whatsapp), this.referralCode, link);
        smsIntent.putExtra("sms_body", message);
        try {
            startActivity(smsIntent);
            Log.i("Sms Send", "");
        } catch (Exception e) {
            Helpers.showToast("SMS not available", this.context, 2);
        }
    }

    /**
     * Reports installation by whether getPackageInfo finds the package; NameNotFoundException
     * means it is absent.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
