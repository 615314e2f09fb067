/*
 * Shows one auction the user has bid on and lets them place another bid on it. The auction id,
 * header title and winner flag come from a BidderModel passed in the arguments. The full auction
 * is then fetched through APIManager and shown either as live, with a countdown and bid button, or
 * as ended, with winner text. A bid goes through a bottom-sheet dialog, a balance check and a
 * TransactionModel sent by placeBid; on success the user profile is reloaded and the bid count
 * refetched. Header, ads and navigation actions cast the host context to FreebiesActivity.
 */
package com.lantarel.app;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.DocumentSnapshot;
import com.dortara.AdsListener;
import com.dortara.AppConstants;
import com.dortara.Helpers;
import com.dortara.SharedPreference;
import com.model.BidModel;
import com.model.BidderModel;
import com.model.TransactionModel;
import com.repository.APIManager;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FragmentMyFreebieDetail extends Fragment implements AppConstants
{
    /**
     * Set from getActivity() in onViewCreated; handlers cast it to FreebiesActivity, so the
     * fragment must be hosted by that activity.
     */
    Context activity;
    private CardView linkCard;
    private ImageView imageView;
    private TextView descriptionText;
    private TextView bidsText;
    private CardView bidCard;
    private TextView countdownText;
    private TextView endDateText;
    private APIManager apiManager;
    /**
     * Read from the arguments; supplies the auction id, the header title and the is_winner flag
     * that displayAuction uses.
     */
    private BidderModel bidder;
    /**
     * Replaced, together with bidProgress, each time showBidDialog runs; onBidResult hides and
     * dismisses whichever pair was built last.
     */
    private Dialog bidDialog;
    private CircularProgressIndicator bidProgress;
    /**
     * Stays null until a fetch returns an auction, and is set back to null when a fetch returns
     * null; the leaderboard handler checks it before use.
     */
    private BidModel auction;
    private CircularProgressIndicator loadingIndicator;
    private NestedScrollView scrollView;
    /**
     * Makes setup in onViewCreated run once, so a reused rootView does not refetch the auction or
     * rebind listeners.
     */
    private boolean initialized = false;
    /**
     * Kept across view recreation: onCreateView inflates only while this is null and otherwise
     * returns the same hierarchy.
     */
    private View rootView = null;

    /**
     * Builds a confirmation bottom sheet with the auction image, title and bid cost; submit goes
     * to onBidClick, which checks the balance again, and cancel only dismisses. The sheet is shown
     * only while the fragment is still added.
     */
    private void showBidDialog(BidModel data)
    {
        bidDialog = new BottomSheetDialog(activity);
        bidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bidDialog.setContentView(R.layout.bid_confirm_layout);

        ImageView icon = bidDialog.findViewById(R.id.icon);
        Picasso.get().load(data.getImage()).into(icon);

        TextView title = bidDialog.findViewById(R.id.title);
        TextView points = bidDialog.findViewById(R.id.points);
        LinearLayout cancel = bidDialog.findViewById(R.id.btnback);
        bidProgress = bidDialog.findViewById(R.id.progress);
        CardView bid = bidDialog.findViewById(R.id.btnSubmit);

        title.setText(data.getTitle());
        points.setText(String.valueOf(data.getBid_cost()));

        //bid click
        bid.setOnClickListener((v) -> onBidClick(v));

        //cancel
        cancel.setOnClickListener((v) -> onDialogCancel(v));

        if (isAdded())
            bidDialog.show();
    }

    /**
     * Writes the bid count from the bidder record for this auction into the spinsval view; a
     * missing record or a failed fetch both show "0". hideLoading runs as soon as the request is
     * issued, not inside either callback.
     */
    private void loadBidCount(BidModel auctionData)
    {
        TextView bidCountText = rootView.findViewById(R.id.spinsval);
        apiManager.fetchBidder(auctionData.getId(), (doc) -> {
            setBidCountFromSnapshot(bidCountText, doc);

        }, (e) -> {
            setBidCountError(bidCountText, e);

        });

        hideLoading();
    }

    /**
     * The success path goes through onAuctionLoaded and displayAuction to loadBidCount, which
     * hides the indicator; a null result or an error hides it directly.
     */
    private void loadAuction(String auctionid)
    {
        showLoading();
        apiManager.fetchAuction(auctionid, (doc) -> {
            onAuctionLoaded(doc);
        }, (e) -> {
            onAuctionLoadError(e);
        });
    }

    /**
     * 0 means failure and any other value means success; the progress is hidden and the dialog
     * dismissed in both cases.
     */
    private void onBidResult(int result)
    {
        //showing result message
        if (result == 0)
            Toasty.error(activity, "Bid Failed", Toast.LENGTH_SHORT).show();
        else
            Toasty.success(activity, "Bid Success", Toast.LENGTH_SHORT).show();

        //hiding progress
        bidProgress.setVisibility(View.GONE);

        //dismissing dialog
        if (isAdded())
            bidDialog.dismiss();
    }

    private void setupHeader(String title)
    {
        TextView header = rootView.findViewById(R.id.title);
        header.setText(title);

        //Back click
        rootView.findViewById(R.id.btnback).setOnClickListener((view) -> onBackClick(view));

        //faq click
        rootView.findViewById(R.id.btnfaq).setOnClickListener((view) -> onFaqClick(view));
    }

    /**
     * Checks the balance against the loaded auction's cost again at submit time. For example, a
     * balance of 50 against a cost of 50 passes and places the bid; a balance of 49 shows the
     * insufficient-credit toast and leaves the dialog open.
     */
    private void onBidClick(View v)
    {
        int credit = apiManager.getUserData().getBalance();
        int cost = auction.getBid_cost();
        if (credit >= cost)
        {
            showBidProgress();
            placeBid(auction);
        }
        else
        {
            Helpers.showToast(activity.getResources().getString(R.string.credit_insufficient), activity, 3);
        }
    }

    private void onDialogCancel(View v)
    {
        bidDialog.dismiss();
    }

    /**
     * A missing document counts as zero bids rather than an error.
     */
    private static void setBidCountFromSnapshot(TextView txtView, DocumentSnapshot doc)
    {
        if (doc.exists())
        {
            int count = doc.toObject(BidderModel.class).getBids();
            txtView.setText(String.valueOf(count));
        }
        else
            txtView.setText("0");
    }

    private static void setBidCountError(TextView txtView, Exception e)
    {
        txtView.setText("0");
    }

    /**
     * On success the loading indicator stays visible until loadBidCount hides it.
     */
    private void onAuctionLoaded(BidModel doc)
    {
        if (doc != null)
        {
            auction = doc;
            displayAuction(auction);
        }
        else
        {
            auction = null;
            hideLoading();
            Helpers.showToast("Failed to fetch Auction Data", activity, 3);
        }
    }

    private void onAuctionLoadError(Exception e)
    {
        hideLoading();
        e.printStackTrace();
        Helpers.showToast("Failed to fetch Auction Data", activity, 3);
    }

    private void onBackClick(View v)
    {
        FreebiesActivity freebiesActivity = (FreebiesActivity) activity;
        freebiesActivity.goBack();
    }

    /**
     * The FAQ screen opens only from the interstitial's onAdClosed callback.
     */
    private void onFaqClick(View view)
    {
        FreebiesActivity freebiesActivity = (FreebiesActivity) activity;
        freebiesActivity.adManager.showInterstitial(new AdsListener()
        {
            @Override
            public void onAdClosed()
            {
                Intent in = new Intent(activity, FAQActivity.class);
                FragmentMyFreebieDetail.this.startActivity(in);
            }
        });
    }

    /**
     * First balance gate: with too little credit the dialog is never built.
     */
    private void onBidButtonClick(BidModel data, View v)
    {
        int credit = apiManager.getUserData().getBalance();
        int cost = data.getBid_cost();
        if (credit >= cost)
            showBidDialog(data);
        else
        {
            Helpers.showToast(activity.getResources().getString(R.string.credit_insufficient), activity, 3);
        }
    }

    private void onLinkClick(BidModel data, View v)
    {
        openUrl(data.getLink());
    }

    /**
     * Passes the loaded auction under the key "auctionData"; without a loaded auction only a toast
     * is shown.
     */
    private void onLeaderboardClick(View v)
    {
        if (auction != null)
        {
            Bundle args = new Bundle();
            args.putSerializable("auctionData", auction);
            Fragment fragment = new FragmentLeaderBoard();
            fragment.setArguments(args);

            //changing fragment
            FreebiesActivity freebiesActivity = (FreebiesActivity) activity;
            freebiesActivity.openFragment(fragment, "FragmentLeaderBoard");
        }
        else
            Helpers.showToast("Failed to fetch Auction Data", activity, 3);
    }

    private void onBidError(Exception task)
    {
        onBidResult(0);
    }

    /**
     * The success toast and the dialog dismissal from onBidResult happen right away, while the
     * profile reload started by confirmBid completes later in onBidTaskComplete.
     */
    private void onBidSuccess(BidModel data, Void task)
    {
        confirmBid(data);
        onBidResult(1);
    }

    /**
     * Only a successful profile load shows the buy_success message, formatted with the bid cost,
     * and refetches the bid count; a failed load is passed over with no message.
     */
    private void onBidTaskComplete(BidModel data, Task<?> doc)
    {
        if (doc.isSuccessful())
        {
            String successMessage = String.format(activity.getResources().getString(R.string.buy_success), data.getBid_cost());
            Helpers.showToast(successMessage, activity, 4);

            //reloading data
            loadBidCount(data);
        }
    }

    /**
     * Chooses the live or the ended layout by comparing the end date with now. getTime() is an
     * absolute instant, so the UTC zone on the Calendar has no effect on the comparison.
     */
    private void displayAuction(BidModel data)
    {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        //checking pending auction or not
        if (data.getEnd_date().after(cal.getTime()))
        {
            //auction is pending
            endDateText.setText(formatEndDate(data.getEnd_date().getTime()));
            bidCard.setVisibility(View.VISIBLE);
            bidsText.setVisibility(View.VISIBLE);
            // The bid_condition text is formatted from the auction's bids and bid_size values.
            String bidcond = String.format(activity.getResources().getString(R.string.bid_condition), data.getBids(), data.getBid_size());
            bidsText.setText(bidcond);

            //starting countdown timer
            startCountdown(countdownText, data.getEnd_date().getTime());
        }
        else
        {
            //auction is over
            countdownText.setVisibility(View.GONE);
            endDateText.setText(formatEndDate(data.getEnd_date().getTime()));
            bidCard.setVisibility(View.GONE);

            //setting winner
            if (data.getWinner() != null)
            {
                // The winner name is inserted into HTML so it renders in bold.
                Spanned txt = Html.fromHtml("Won by: " + "<b>" + data.getWinner() + "<b> ");
                bidsText.setText(txt);
                bidsText.setVisibility(View.VISIBLE);
            }
            else
            {
                bidsText.setText(activity.getResources().getString(R.string.auction_over));
                bidsText.setVisibility(View.VISIBLE);
            }
        }

        //setting description
        if (bidder.isIs_winner())
        {
            Spanned msg = Html.fromHtml("<p><b>Congratulations!</b> You have won this Freebie.</p><p>Your prize will be delivered in next 24-48 hours. Make sure you have updated your email in the profile section.</p>");
            descriptionText.setText(msg);
        }
        else
            descriptionText.setText(Html.fromHtml(data.getDescription()));

        Picasso.get().load(data.getImage()).placeholder(R.drawable.ph_prof).into(imageView);

        //bid click
        bidCard.setOnClickListener((v) -> onBidButtonClick(data, v));

        //link click
        linkCard.setOnClickListener((v) -> onLinkClick(data, v));

        scrollView.setVisibility(View.VISIBLE);

        //loading bids count
        loadBidCount(data);
    }

    /**
     * Loads two banners through the activity's ad manager; the top call passes the parent before
     * the shimmer, and the bottom call passes the shimmer first.
     */
    private void loadAds()
    {
        //loading top banner
        ShimmerFrameLayout topBanner = rootView.findViewById(R.id.shimmerAdBanner);
        FrameLayout topParent = rootView.findViewById(R.id.ad_view);
        FreebiesActivity freebiesActivity = (FreebiesActivity) activity;
        freebiesActivity.adManager.loadBannerAd(1, topParent, topBanner);

        //loading bottom banner
        ShimmerFrameLayout bottomBanner = rootView.findViewById(R.id.shimmerAdBannerBottom);
        FrameLayout bottomParent = rootView.findViewById(R.id.ad_view_bottom);
        freebiesActivity.adManager.loadBannerAd(bottomBanner, bottomParent);
    }

    /**
     * Tries Chrome first by pinning the package; if that throws ActivityNotFoundException, the
     * same URL is retried with no package so any handler can open it; if none exists, a
     * link_unavailable toast is shown.
     */
    private void openUrl(String url)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //if google chrome exist, use that
            intent.setPackage("com.android.chrome");
            startActivity(intent);
        }
        catch (ActivityNotFoundException ex)
        {
            try
            {
                //for default browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            catch (ActivityNotFoundException ex2)
            {
                Helpers.showToast(activity.getResources().getString(R.string.link_unavailable), activity, 3);
            }
        }
    }

    /**
     * Builds the transaction record for the bid: type 6, the auction id as oid, "Bid - " plus the
     * title as the name, the bid cost as credits, status 1, and the stored "user_ip" preference as
     * ip, which may be null if none was saved.
     */
    private void placeBid(BidModel auction)
    {
        TransactionModel bid = new TransactionModel();
        bid.setType(6);
        bid.setOid(auction.getId());
        bid.setSdk_name("Bid - " + auction.getTitle());
        bid.setCredits(auction.getBid_cost());
        String ip = SharedPreference.getString(activity, "user_ip", null);
        bid.setIp(ip);
        bid.setStatus(1);

        apiManager.placeBid(bid, auction, (doc) -> onBidSuccess(auction, doc), (e) -> onBidError(e));
    }

    private void showBidProgress()
    {
        if (bidProgress.getVisibility() == View.GONE)
            bidProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Ticks once per second. Each unit is found by subtracting the whole larger units already
     * counted. For 90,061,000 ms: 1 day; 25 hours minus 24 gives 1; 1501 minutes minus 1500 gives
     * 1; 90061 seconds minus 90060 gives 1.
     */
    private void startCountdown(TextView txt, long enddate)
    {
        long diff = millisUntilEnd(enddate);
        new CountDownTimer(diff, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                //updating text
                String msg = activity.getResources().getString(R.string.countdown_msg);
                txt.setText(String.format(msg, TimeUnit.MILLISECONDS.toDays(millisUntilFinished), TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            @Override
            public void onFinish()
            {
                txt.setText(activity.getResources().getString(R.string.countdown_over));
            }
        }.start();
    }

    /**
     * Uses the device clock and goes negative once the end has passed; it is only called from the
     * live branch, where the end lies in the future.
     */
    private long millisUntilEnd(long enddate)
    {
        return enddate - Calendar.getInstance().getTimeInMillis();
    }

    private void confirmBid(BidModel auction)
    {
        apiManager.loadUserProfile((doc) -> {
            onBidTaskComplete(auction, doc);
        });
    }

    /**
     * Uses English month names and the device's default time zone; an end at 14:30 on 5 March
     * gives "Mar 05" and "14:30", which are placed into the schedule string.
     */
    private String formatEndDate(Long enddate)
    {
        Locale loc = Locale.ENGLISH;
        SimpleDateFormat dayFormatter = new SimpleDateFormat("MMM dd", loc);
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", loc);
        String date = dayFormatter.format(new Date(enddate));
        String time = timeFormatter.format(new Date(enddate));
        return String.format(activity.getResources().getString(R.string.schedule), date, time);
    }

    public void hideLoading()
    {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Only changes visibility when the indicator is currently GONE.
     */
    public void showLoading()
    {
        if (loadingIndicator.getVisibility() == View.GONE)
        {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the cached view when one exists, which keeps the earlier state and listeners on back
     * navigation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //getting saved views
        if (rootView == null)
            rootView = inflater.inflate(R.layout.freebies_detail, container, false);
        return rootView;
    }

    /**
     * Binds views before calling loadAuction, because the fetch callbacks write into them. Without
     * arguments nothing is bound or fetched.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (!initialized)
        {
            initialized = true;
            rootView = getView();
            activity = getActivity();

            apiManager = new APIManager(activity);

            //getting param
            if (getArguments() != null)
            {
                // The bidder is read under the lower-case key "auctiondata".
                bidder = (BidderModel) getArguments().getSerializable("auctiondata");

                //setting views
                scrollView = rootView.findViewById(R.id.scrollView);
                loadingIndicator = rootView.findViewById(R.id.loading);
                endDateText = rootView.findViewById(R.id.dateText);
                countdownText = rootView.findViewById(R.id.countdownText);
                bidCard = rootView.findViewById(R.id.bid);
                bidsText = rootView.findViewById(R.id.bids);
                descriptionText = rootView.findViewById(R.id.description);
                imageView = rootView.findViewById(R.id.image);
                linkCard = rootView.findViewById(R.id.link);
                CardView leaderBoardCard = rootView.findViewById(R.id.leader);

                //loading auction
                loadAuction(bidder.getAuctionId());

                //loading ads
                loadAds();

                //Leaderboard click
                leaderBoardCard.setOnClickListener((v) -> onLeaderboardClick(v));

                //setting up header
                setupHeader(bidder.getAuction_title());
            }
        }
    }
}
