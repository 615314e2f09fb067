/*
 * Shows one store's cashback offer, taken from the StoreModel passed under "cashback": its banner,
 * description, HTML cashback text, fixed terms and two native ad slots. The deal button opens the
 * store URL, with the user id added as a tracking parameter, in a Custom Tab. Each share button
 * first turns that same URL into a Firebase short Dynamic Link and then hands the short link to
 * one channel, chosen by a share-type code. The progress indicator is shown when a short link is
 * requested and hidden in both the completion and failure handlers. All handlers rely on context,
 * store, apiManager and progressIndicator, which are set once in onViewCreated.
 */
package com.lantarel.app;

import android.content.ActivityNotFoundException;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.dortara.AppConstants;
import com.dortara.Helpers;
import com.model.StoreModel;
import com.repository.APIManager;
import com.squareup.picasso.Picasso;

public class FragmentCashbackDetail extends Fragment implements AppConstants {
    /**
     * The hosting activity, taken from getActivity(); several handlers cast it to MainActivity, so
     * this fragment only works inside that activity.
     */
    private Context context;
    /**
     * Source of the URL, network, title, description and banner, used both for the deal link and
     * for the short link's social preview.
     */
    private StoreModel store;
    private APIManager apiManager;

    private CircularProgressIndicator progressIndicator;

    /**
     * Kept across view re-creation, so onCreateView can hand back the same inflated tree;
     * initialized then keeps onViewCreated from running its setup a second time.
     */
    private View rootView = null;
    private boolean initialized = false;

    /**
     * Completion callback of the short-link task; it runs whatever the outcome and checks success
     * itself. On success the short link is passed to dispatchShare with the share type captured
     * when the request was made.
     */
    private void handleShortLinkResult(int shareType, Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
        Log.d("AffLink", "Affiliate Link created");
        hideProgress();
        if (task.isSuccessful() && task.getResult() != null) {
            dispatchShare(String.valueOf(task.getResult().getShortLink()), shareType);
        } else {
            Helpers.showToast("Link Not Available, Try Later", context, 2);
        }
    }

    /**
     * Runs only when the short-link task fails; like the completion path it hides the progress
     * indicator and shows the same toast.
     */
    private void handleShortLinkError(Exception e) {
        Log.d("AffLink", "Affiliate Link creation failed error" + e.getMessage());
        hideProgress();
        Helpers.showToast("Link Not Available, Try Later", context, 2);
    }

    /**
     * Back goes through MainActivity.handleBackNavigation rather than the fragment manager.
     */
    private void onMenuClicked(View v) {
        ((MainActivity) context).handleBackNavigation();
    }

    private void onFaqClicked(View v) {
        startActivity(new Intent(context, FAQActivity.class));
    }

    /**
     * Opens the long affiliate URL directly; no short link is built on this path.
     */
    private void onOpenDealClicked(View v) {
        Uri uri = Uri.parse(buildAffiliateUrl(store.getUrl(), store.getNetwork(), apiManager.getUserData().getUid()));
        openCustomTab(uri);
    }

    private void onShareOption3Clicked(View v) {
        createShortLink(store, 3);
    }

    /**
     * Share-type codes match the cases in dispatchShare: 1 WhatsApp, 2 Facebook, 4 SMS, 5 system
     * chooser.
     */
    private void onWhatsAppShareClicked(View v) {
        createShortLink(store, 1);
    }

    private void onFacebookShareClicked(View v) {
        createShortLink(store, 2);
    }

    private void onSmsShareClicked(View v) {
        createShortLink(store, 4);
    }

    private void onChooserShareClicked(View v) {
        createShortLink(store, 5);
    }

    /**
     * The top slot is filled through showNativeAd with slot number 1, and the bottom one through
     * loadNativeAd. The two calls take the shimmer placeholder and the container in opposite
     * orders.
     */
    private void setupAds() {
        ShimmerFrameLayout topAdShimmer = rootView.findViewById(R.id.top_ad_shimmer);
        FrameLayout topAdContainer = rootView.findViewById(R.id.top_ad);
        ((MainActivity) context).interstitialManager.showNativeAd(1, topAdContainer, topAdShimmer);

        ShimmerFrameLayout bottomAdShimmer = rootView.findViewById(R.id.bottom_ad_shimmer);
        FrameLayout bottomAdContainer = rootView.findViewById(R.id.bottom_ad);
        ((MainActivity) context).interstitialManager.loadNativeAd(bottomAdShimmer, bottomAdContainer);
    }

    /**
     * Any code without a case, for example 3, ends in the default branch and sends nothing.
     */
    private void dispatchShare(String affiliateLink, int shareType) {
        switch (shareType) {
            case 1:
                shareToWhatsApp(affiliateLink);
                break;
            case 2:
                // When the Facebook dialog can't show link content, nothing is sent and no message
                // is shown. The quote is message_html_v2 with the store title filled in.
                if (com.facebook.share.widget.ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
                    String message = String.format(context.getResources().getString(R.string.message_html_v2), store.getTitle());
                    com.facebook.share.model.ShareLinkContent linkContent =
                            new com.facebook.share.model.ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(affiliateLink))
                                    .setQuote(message)
                                    .build();
                    com.facebook.share.widget.ShareDialog shareDialog =
                            new com.facebook.share.widget.ShareDialog(this);
                    // The short link arrives asynchronously, so the fragment may already be
                    // detached; the dialog is only shown while it is still added.
                    if (isAdded()) {
                        shareDialog.show(linkContent);
                    }
                }
                break;
            case 4:
                // SMS uses ACTION_VIEW with the MMS/SMS directory type and puts the text in the
                // "sms_body" extra. Any exception from startActivity is turned into a toast.
                Intent shareintent = new Intent(Intent.ACTION_VIEW);
                shareintent.setType("vnd.android-dir/mms-sms");
                shareintent.putExtra("sms_body", String.format(context.getResources().getString(R.string.app_share_title3), store.getTitle(), affiliateLink));
                try {
                    startActivity(shareintent);
                    Log.i("Sms Send", "");
                } catch (Exception e) {
                    Helpers.showToast("SMS not available", context, 2);
                }
                break;
            case 5:
                shareViaChooser(String.valueOf(affiliateLink), store.getTitle());
                break;
            default:
                break;
        }
    }

    /**
     * There are two checks, that the package is installed and that it resolves an ACTION_SEND
     * activity, and either failing shows the same "not installed" toast. The message format
     * app_share_title3 takes the title and then the link, as in the SMS and chooser paths.
     */
    private void shareToWhatsApp(String affiliateLink) {
        if (isPackageInstalled("com.whatsapp", context.getPackageManager())) {
            String shareMessage = String.format(context.getResources().getString(R.string.app_share_title3), store.getTitle(), affiliateLink);
            Intent whatsappIntent = new Intent();
            whatsappIntent.setAction(Intent.ACTION_SEND);
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            whatsappIntent.setType("text/plain");
            if (whatsappIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(whatsappIntent);
            } else {
                Toast.makeText(context, "WhatsApp" + context.getResources().getString(R.string.app_not_installed), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "WhatsApp" + context.getResources().getString(R.string.app_not_installed), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Runs only while the fragment is attached, since startActivity needs an attached fragment. It
     * sets both a subject and a text extra, and the chooser title comes from app_share_title4.
     */
    private void shareViaChooser(String link, String title) {
        if (isAdded()) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String subject = context.getResources().getString(R.string.app_share_title);
            String message = String.format(context.getResources().getString(R.string.app_share_title3), title, link);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.app_share_title4)));
        }
    }

    // Adds the user id as tracking parameter in the form each affiliate network expects
    private String buildAffiliateUrl(String baseUrl, String network, String userId) {
        String url = baseUrl;
        if ("cuelink".equals(network)) {
            // Here the base URL is not changed; it is added as is as the last parameter of the
            // redirect URL.
            url = "https://linksredirect.com/?pub_id=YOUR_CUELINKS_PUB_ID&subid=" + userId + "&source=linkkit&url=" + baseUrl;
        } else if ("admitad".equals(network)) {
            url = baseUrl + "?subid=" + userId;
        } else if ("cj".equals(network)) {
            url = baseUrl + "?sid=" + userId;
        } else if ("ebay".equals(network)) {
            // eBay gets the id glued straight onto the end of the base URL, with no separator
            // added.
            url = baseUrl + userId;
        } else if ("flipkart".equals(network)) {
            url = baseUrl + "&affExtParam1=" + userId;
        } else if (!"amazon".equals(network)) {
            url = baseUrl + "&subid=" + userId;
        }
        return url;
    }


    /**
     * Shows progress before the asynchronous call, then builds the same long affiliate URL as the
     * deal button and wraps it in a short Dynamic Link. The preview title, description and image
     * come from the store.
     */
    private void createShortLink(StoreModel store, int shareType) {
        showProgress();

        String baseUrl = store.getUrl();
        String network = store.getNetwork();
        String userId = apiManager.getUserData().getUid();
        String affiliateLink = buildAffiliateUrl(baseUrl, network, userId);

        // The completion listener is called for both success and failure, while the failure
        // listener is called only on failure.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDomainUriPrefix("https://shortlinks.example")
                .setSocialMetaTagParameters(new com.google.firebase.dynamiclinks.DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(store.getTitle())
                        .setDescription(store.getDescription())
                        .setImageUrl(Uri.parse(store.getBanner()))
                        .build())
                .setLink(Uri.parse(affiliateLink))
                .buildShortDynamicLink()
                .addOnCompleteListener(task -> handleShortLinkResult(shareType, task))
                .addOnFailureListener(e -> handleShortLinkError(e));
    }

    /**
     * The help button opens FAQActivity as a new activity; back is handled by onMenuClicked.
     */
    private void setupToolbar(String title) {
        ((TextView) rootView.findViewById(R.id.title)).setText(title);
        rootView.findViewById(R.id.back).setOnClickListener(v -> onMenuClicked(v));
        rootView.findViewById(R.id.helpAndSupport).setOnClickListener(v -> onFaqClicked(v));
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is the only signal for false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Both toolbar colours are set to black for the default scheme. If no app can handle the
     * intent, ActivityNotFoundException becomes a toast.
     */
    public void openCustomTab(Uri uri) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(context, R.color.black))
                    .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.black))
                    .build();
            builder.setDefaultColorSchemeParams(params);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, uri);
        } catch (ActivityNotFoundException e) {
            Helpers.showToast("You don't have any browser to open web page", context, 3);
        }
    }

    /**
     * Relies on progressIndicator, which is assigned in onViewCreated, so it must not be called
     * before that setup.
     */
    public void showProgress() {
        if (progressIndicator.getVisibility() == View.GONE) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates only on the first call. Later calls return the cached tree, so views that were
     * already set up keep their content and listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cashbackdetails, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup runs once per instance, a restored one too.
        if (!initialized) {
            initialized = true;
            // getView() returns the tree given back by onCreateView, so rootView stays the same
            // object.
            context = getActivity();
            rootView = getView();
            apiManager = new APIManager(context);

            // Callers must put a StoreModel under "cashback". If it is missing, store is null and
            // setupToolbar fails on the next line.
            store = (StoreModel) getArguments().getSerializable("cashback");

            setupToolbar(store.getTitle());

            NestedScrollView mainContent = rootView.findViewById(R.id.main_content);

            ImageView storeImage = rootView.findViewById(R.id.store_image);
            TextView storeDescription = rootView.findViewById(R.id.store_description);
            TextView cashbackDetail = rootView.findViewById(R.id.cashback_detail);

            CardView openDealButton = rootView.findViewById(R.id.open_deal);

            LinearLayout shareWhatsApp = rootView.findViewById(R.id.share_whatsapp);
            LinearLayout shareFacebook = rootView.findViewById(R.id.share_facebook);
            LinearLayout shareOption3 = rootView.findViewById(R.id.share_option_3);
            LinearLayout shareSms = rootView.findViewById(R.id.share_sms);
            LinearLayout shareChooser = rootView.findViewById(R.id.share_chooser);

            TextView terms = rootView.findViewById(R.id.terms);

            // Sections are separated by blank lines, and the four shopping rules by single
            // newlines. The first line is the terms heading followed by the app name.
            String commonTerms = context.getString(R.string.terms_and_conditions) + " " +
                    context.getString(R.string.app_name) + "\n\n" +
                    context.getString(R.string.only_applied_on_new_users) + "\n\n" +
                    context.getString(R.string.dont_turn_off_ad_blocker) + "\n" +
                    context.getString(R.string.allow_firewall_or_popup_blocker) + "\n" +
                    context.getString(R.string.release_prior_engagements_before_shopping) + "\n" +
                    context.getString(R.string.shop_only_via_offers_page) + "\n\n" +
                    context.getString(R.string.only_applied_on_validation_of_products_purchased) + "\n\n" +
                    context.getString(R.string.order_on_rewards_not_credited) + "\n\n" +
                    context.getString(R.string.cashback_will_be_added_to_wallet_within_24_hrs) + "\n\n" +
                    context.getString(R.string.withdraw_will_be_processed_in_48_hrs);
            terms.setText(commonTerms);

            // Must be assigned before the deal and share listeners below can fire, because
            // createShortLink calls showProgress.
            progressIndicator = rootView.findViewById(R.id.progress);

            // Set content data
            storeDescription.setText(store.getDescription());
            // The cashback text is stored as HTML and is rendered as styled text.
            cashbackDetail.setText(Html.fromHtml(store.getCashback_detail()));
            // The placeholder is shown until the banner loads; the same banner URL also becomes
            // the short link's preview image.
            Picasso.get().load(store.getBanner()).placeholder(R.drawable.placeholder_img).into(storeImage);

            // Set click listeners
            openDealButton.setOnClickListener(v -> onOpenDealClicked(v));
            shareOption3.setOnClickListener(v -> onShareOption3Clicked(v));
            shareWhatsApp.setOnClickListener(v -> onWhatsAppShareClicked(v));
            shareFacebook.setOnClickListener(v -> onFacebookShareClicked(v));
            shareSms.setOnClickListener(v -> onSmsShareClicked(v));
            shareChooser.setOnClickListener(v -> onChooserShareClicked(v));

            // Setup ads
            setupAds();

            // The scroll content is revealed only after every view has been filled.
            mainContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the indicator whatever its current state, so calling it twice does no harm.
     */
    public void hideProgress() {
        progressIndicator.setVisibility(View.GONE);
    }
}
