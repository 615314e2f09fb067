/*
 * Shows a two-column grid of redeemable rewards for the user's country and runs the redemption
 * flow when a card is tapped. On the first view creation it picks what to do from the user's
 * level: a blocked country or level 3 gets a message, level 2 loads from the influencers
 * repository, and everyone else loads from the gifts repository. A country change always reloads
 * through the gifts repository. Tapping a card compares the balance with the reward's points and
 * opens either an earn-more sheet or a redeem sheet whose input fields depend on the reward type.
 * Submitting validates the input and may check pending orders first, then deducts points and
 * creates an order, returning the points if the order cannot be written; the redeem sheet, its
 * progress indicator and its submit card live in fields so these async callbacks can reach them.
 */
package com.lantarel.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dortara.Helpers;
import com.dortara.NotificationUtils;
import com.dortara.SharedPreference;
import com.hbb20.CountryCodePicker;
import com.model.APIResult;
import com.model.RedeemModel;
import com.model.RewardsModel;
import com.repository.APIManager;
import com.repository.GiftsRepository;
import com.repository.InfluencersRepository;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentGiftCards extends Fragment {

    private Context context;
    /**
     * Raw list of RewardsModel items, replaced by each load result; the adapter is built on this
     * same list object, so clearing it here also empties the adapter.
     */
    private ArrayList rewards;
    private TextView emptyText;

    /**
     * Cached so that onCreateView inflates only once per fragment instance and returns the same
     * view afterwards.
     */
    private View rootView = null;
    /**
     * Guards the one-time setup in onViewCreated, so repositories, view lookups and the initial
     * load are not repeated when the cached view is reused.
     */
    private boolean viewsInitialized = false;
    /**
     * Consulted only for users who are not level 2: when true, tapping a card opens the info
     * dialog instead of a redeem or earn-more sheet.
     */
    private boolean featureLocked = false;

    private RecyclerView recyclerView;
    private AdapterRewardsNew adapter;

    /**
     * The redeem sheet opened most recently; showResult and dismissRedeemDialog dismiss whatever
     * sheet is stored here.
     */
    private Dialog detailDialog;

    //Progress Bars
    private CircularProgressIndicator loadingIndicator;
    /**
     * Assigned from the current redeem sheet in showRedeemDialog, so the methods that use it must
     * only run after a sheet has been built.
     */
    private CircularProgressIndicator redeemProgress;

    /**
     * Kept hidden, but its selected country code still drives the blocked-country check and every
     * load request.
     */
    private CountryCodePicker countryPicker;
    /**
     * Submit card of the current redeem sheet; it is disabled and greyed while a redeem request is
     * running.
     */
    private CardView redeemCard;


    private GiftsRepository giftsRepository;
    private InfluencersRepository influencersRepository;
    private APIManager apiManager;

    /**
     * Inflates the layout only on the first call; later calls return the cached rootView. Context
     * is captured once, from the activity that is attached at that time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            context = getActivity();
            rootView = inflater.inflate(R.layout.fragment_gift_cards, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!viewsInitialized) {
            viewsInitialized = true;

            // Same object as the cached rootView that onCreateView returned.
            rootView = getView();
            giftsRepository = new GiftsRepository();
            influencersRepository = new InfluencersRepository();
            apiManager = new APIManager(context);

            recyclerView = rootView.findViewById(R.id.recyclerView);
            emptyText = rootView.findViewById(R.id.msg_view);
            loadingIndicator = rootView.findViewById(R.id.loadingProgressBar);

            countryPicker = rootView.findViewById(R.id.country_selector);
            // Hidden from the user; getSelectedCountryNameCode still supplies the code used below.
            countryPicker.setVisibility(View.GONE);

            // Starts empty so the isEmpty check in reloadRewards is valid before any load has
            // finished.
            rewards = new ArrayList();


            // check if user country is allowed
            if (apiManager.getAppData().getBlockedCountries().contains(countryPicker.getSelectedCountryNameCode())) {

                // Blocked country: a message is shown and no rewards request is made at all.
                emptyText.setText(context.getResources().getString(R.string.country_is_not_supported));
                hideLoading();
                setEmptyVisible(true);

            } else {

                // check if user is an influencer
                if (apiManager.getUserData().getUserLevel() == 2) {
                    // Level 2 results go to displayRewards, which shows the country-not-supported
                    // text when the list comes back empty.
                    loadInfluencerRewards(countryPicker.getSelectedCountryNameCode());

                } else if (apiManager.getUserData().getUserLevel() == 3) {
                    // Level 3 gets the disabled-account message and nothing is loaded.
                    emptyText.setText(context.getResources().getString(R.string.disabled_account_influencer));
                    hideLoading();
                    setEmptyVisible(true);
                } else {
                    // Everyone else loads gifts; displayRewardsSilently leaves emptyText with
                    // whatever text it already has when the result is empty.
                    loadGifts(countryPicker.getSelectedCountryNameCode());
                }
            }

            // Registered after the initial load, so only later country changes trigger a reload.
            countryPicker.setOnCountryChangeListener(() -> onCountryChanged());
        }
    }

    /**
     * Reloads for the newly selected code; the reload always goes through the gifts repository,
     * whatever the user level.
     */
    private void onCountryChanged() {
        reloadRewards(countryPicker.getSelectedCountryNameCode());
    }


    // reload rewards
    private void reloadRewards(String countryCode) {
        // The list becomes non-empty only after a display method has also created the adapter, so
        // this guard keeps the adapter from being used before it exists.
        if (!rewards.isEmpty()) {
            emptyText.setVisibility(View.GONE);
            // Clears the list the adapter shares and then notifies it, so the old grid empties
            // before the new results arrive.
            rewards.clear();
            adapter.notifyDataSetChanged();
        }
        loadGifts(countryCode);
    }

    /**
     * Shows the spinner and hides the empty text, then requests rewards for the code. Success goes
     * to displayRewards and failure goes to showLoadError.
     */
    private void loadInfluencerRewards(String code) {
        showLoading();
        setEmptyVisible(false);

        influencersRepository.getInfluencers(code,
                (OnSuccessListener<ArrayList>)list -> displayRewards((ArrayList)list),
                this::showLoadError);
    }

    /**
     * Same as loadInfluencerRewards, except that success goes to displayRewardsSilently, which
     * sets no message when the list is empty.
     */
    private void loadGifts(String code) {
        showLoading();
        setEmptyVisible(false);

        giftsRepository.getGifts(code,
                (OnSuccessListener<ArrayList>)list -> displayRewardsSilently((ArrayList)list),
                this::showLoadError);
    }

    /**
     * When the list is empty, hides the spinner and shows the country-not-supported message.
     * Otherwise it sorts the list in place with DESCENDING_COMPARATOR and attaches a new adapter
     * on a two-column grid. For example, three items give one row of two cards and one row of one
     * card. Each call replaces the adapter and layout manager.
     */
    private void displayRewards(ArrayList items) {
        rewards = items;
        if (rewards.isEmpty()) {
            hideLoading();
            emptyText.setText(context.getResources().getString(R.string.country_is_not_supported));
            setEmptyVisible(true);
        } else {
            Collections.sort(rewards, RewardsModel.DESCENDING_COMPARATOR);

            adapter = new AdapterRewardsNew(context, rewards);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            hideLoading();
        }
    }

    /**
     * Identical to displayRewards except that an empty result only reveals emptyText without
     * setting its text. The layout's text, or the last message set, is what the user sees.
     */
    private void displayRewardsSilently(ArrayList items) {
        rewards = items;
        if (rewards.isEmpty()) {
            hideLoading();
            setEmptyVisible(true);
        } else {
            Collections.sort(rewards, RewardsModel.DESCENDING_COMPARATOR);

            adapter = new AdapterRewardsNew(context, rewards);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            hideLoading();
        }
    }

    /**
     * Inner, non-static adapter, so its holders can reach the fragment's apiManager, featureLocked
     * and dialog methods. It binds items from the list it was built with.
     */
    public class AdapterRewardsNew extends RecyclerView.Adapter<AdapterRewardsNew.MyViewHolder> {

        final Context context;
        final ArrayList rewards;

        /**
         * Caches the child views of one card and makes the whole card view the click target.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final ImageView icon;
            final TextView amountView;
            final TextView titleView;
            final TextView descriptionView;
            final TextView pointsView;
            final CardView card;

            MyViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.gift_icon);
                amountView = view.findViewById(R.id.amount);
                titleView = view.findViewById(R.id.gift_title);
                descriptionView = view.findViewById(R.id.description);
                pointsView = view.findViewById(R.id.price);
                card = view.findViewById(R.id.card_view);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The tapped reward is read at click time from the adapter's list, using the
                // holder's current absolute position.
                RewardsModel reward = (RewardsModel) rewards.get(getAbsoluteAdapterPosition());

                if (apiManager.getUserData().getUserLevel() == 2) {
                    // A level 2 user needs a non-empty influencer profile; without one,
                    // MainActivity's pager moves to page 3 and a toast asks for the profile. The
                    // balance check is strict: with a balance of 450, a 500-point reward opens the
                    // earn-more sheet, while a balance of exactly 500 opens the redeem sheet.
                    if (!apiManager.getUserData().getInfluencerProfile().isEmpty()) {
                        if (apiManager.getUserData().getBalance() < reward.getPoints()) {
                            showEarnMoreDialog();
                        } else {
                            showRedeemDialog(reward);
                        }
                    } else {
                        ((MainActivity) context).viewPager.setCurrentItem(3);
                        Toasty.info(context, "Complete Influencer Profile First", Toast.LENGTH_LONG).show();
                    }
                } else if (featureLocked) {
                    // Reached only by users who are not level 2 while featureLocked is true.
                    showInfoDialog();
                } else {
                    // Same balance rule as the level 2 path: an equal balance is enough to redeem.
                    if (apiManager.getUserData().getBalance() < reward.getPoints()) {
                        showEarnMoreDialog();
                    } else {
                        showRedeemDialog(reward);
                    }
                }
            }
        }

        AdapterRewardsNew(Context context, ArrayList rewards) {
            this.context = context;
            this.rewards = rewards;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            // Picasso shows the gift placeholder until the icon loads. Amount and points are
            // turned into text with String.valueOf.
            RewardsModel reward = (RewardsModel) rewards.get(position);

            Picasso.get().load(reward.getIcon())
                    .placeholder(R.drawable.gift_icon)
                    .into(holder.icon);

            holder.titleView.setText(reward.getTitle());
            holder.descriptionView.setText(reward.getDescription());
            holder.amountView.setText(String.valueOf(reward.getAmount()));
            holder.pointsView.setText(String.valueOf(reward.getPoints()));

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent so layout params apply, but does not attach, because
            // RecyclerView attaches the view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_rewards_grid_variant, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public int getItemCount() {
            // Counts the adapter's own list reference, which is the same object that reloadRewards
            // clears.
            return rewards.size();
        }
    }

    /**
     * Builds a titleless bottom sheet with a transparent window background. The games, surveys and
     * videos buttons open a fragment, the offers button switches the pager, every one of these
     * dismisses the sheet, and close only dismisses. The sheet is shown only while the fragment is
     * attached.
     */
    private void showEarnMoreDialog() {
        Dialog earnMoreDialog = new BottomSheetDialog(context);
        earnMoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //noinspection ConstantConditions
        earnMoreDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        earnMoreDialog.setContentView(R.layout.dialog_earn_more);

        LinearLayout close = earnMoreDialog.findViewById(R.id.modal_close_button);

        CardView gamesButton = earnMoreDialog.findViewById(R.id.play_games_button);
        CardView surveysButton = earnMoreDialog.findViewById(R.id.open_surveys_button);
        CardView videosButton = earnMoreDialog.findViewById(R.id.watch_videos_button);
        CardView offersButton = earnMoreDialog.findViewById(R.id.open_offers_button);

        close.setOnClickListener(v -> dismissDialog(earnMoreDialog, v));
        gamesButton.setOnClickListener(v -> openGames(earnMoreDialog, v));
        surveysButton.setOnClickListener(v -> openSurveys(earnMoreDialog, v));
        videosButton.setOnClickListener(v -> openVideos(earnMoreDialog, v));
        offersButton.setOnClickListener(v -> openOffersTab(earnMoreDialog, v));

        if (isAdded()) {
            earnMoreDialog.show();
        }
    }

    /**
     * Does nothing when the fragment is detached or the host is not a MainActivity; otherwise it
     * hands the fragment and tag to MainActivity.showFragment.
     */
    private void openFragment(Fragment fragment, String tag) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFragment(fragment, tag);
        }
    }

    /**
     * Asks MainActivity to show the games fragment, then closes the earn-more sheet.
     */
    private void openGames(Dialog dialog, View v) {
        openFragment(new FragmentGames(), "FragmentGame");
        dialog.dismiss();
    }

    /**
     * Dismisses the sheet, then casts context to MainActivity and moves its pager to page 1.
     */
    private void openOffersTab(Dialog dialog, View v) {
        dialog.dismiss();
        ((MainActivity) context).viewPager.setCurrentItem(1);
    }

    /**
     * Asks MainActivity to show the surveys fragment, then closes the earn-more sheet.
     */
    private void openSurveys(Dialog dialog, View v) {
        openFragment(new FragmentSurveys(), "FragmentSurvey");
        dialog.dismiss();
    }

    /**
     * Asks MainActivity to show the videos fragment, then closes the earn-more sheet.
     */
    private void openVideos(Dialog dialog, View v) {
        openFragment(new FragmentVideos(), "FragmentVideo");
        dialog.dismiss();
    }

    /**
     * Used after a successful order; passes null as the third argument to
     * NotificationUtils.showNotification.
     */
    private void showNotification(String title, String message) {
        new NotificationUtils(context)
                .showNotification(title, message, null);
    }

    /**
     * Close-button handler of the earn-more sheet; the view argument only fits the listener
     * signature.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Builds the redeem sheet and stores it, its progress indicator and its submit card in fields
     * for later callbacks. The title uses the gift_card_desc format with the reward's title and
     * amount, which is the same text later sent as the order description. The description is
     * rendered from HTML.
     */
    private void showRedeemDialog(RewardsModel reward) {

        detailDialog = new BottomSheetDialog(context);
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //noinspection ConstantConditions
        detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        detailDialog.setContentView(R.layout.dialog_redeem_order);

        ImageView icon = detailDialog.findViewById(R.id.icon);
        Picasso.get().load(reward.getIcon()).into(icon);

        TextView title = detailDialog.findViewById(R.id.title);
        TextView points = detailDialog.findViewById(R.id.points);
        TextView info = detailDialog.findViewById(R.id.info);
        TextView msgView = detailDialog.findViewById(R.id.msg_view);

        LinearLayout close = detailDialog.findViewById(R.id.modal_close_button);

        EditText field2 = detailDialog.findViewById(R.id.field2);
        EditText field1 = detailDialog.findViewById(R.id.field1);

        // field2 gets a Next action and field1 a Done action, so the keyboard steps from field2 to
        // field1 and then finishes.
        field2.setSingleLine();
        field2.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        field1.setSingleLine();
        field1.setImeOptions(EditorInfo.IME_ACTION_DONE);

        redeemProgress = detailDialog.findViewById(R.id.redeem_progress);
        redeemCard = detailDialog.findViewById(R.id.submit_button);

        title.setText(String.format(context.getResources().getString(R.string.gift_card_desc),
                reward.getTitle(), reward.getAmount()));
        points.setText(String.valueOf(reward.getPoints()));
        info.setText(Html.fromHtml(reward.getDescription()));

        // Type 4 shows both fields. Type 5 shows only field1, turned into a plain-text UPI ID
        // input, and any other type leaves both fields at their layout visibility.
        if (reward.getType() == 4) {
            field2.setVisibility(View.VISIBLE);
        }

        if (reward.getType() == 4) {
            field1.setVisibility(View.VISIBLE);

        } else if (reward.getType() == 5) {
            field1.setHint(context.getResources().getString(R.string.upi_id));
            field1.setInputType(InputType.TYPE_CLASS_TEXT);
            field1.setVisibility(View.VISIBLE);
        }

        close.setOnClickListener(v -> dismissRedeemDialog(v));
        // Once shown, the sheet is fully expanded so all of its fields and the submit card are
        // visible.
        detailDialog.setOnShowListener(dialog -> expandBottomSheet(dialog));

        // The click handler captures this reward and these field views, so validation reads
        // exactly what the user typed in this sheet.
        redeemCard.setOnClickListener(v -> onRedeemClicked(reward, field2, msgView, field1, v));

        if (isAdded()) {
            detailDialog.show();
        }
    }

    /**
     * Finds the Material bottom-sheet container inside the dialog and sets its behavior to
     * expanded.
     */
    private static void expandBottomSheet(DialogInterface d) {
        BottomSheetDialog dialog = (BottomSheetDialog) d;
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Dismisses whichever redeem sheet is currently stored in detailDialog.
     */
    private void dismissRedeemDialog(View view) {
        detailDialog.dismiss();
    }

    /**
     * Validates by reward type. A failed check writes the reason into msgView and leaves the sheet
     * open, while a passing check hides msgView and starts the redeem.
     */
    private void onRedeemClicked(RewardsModel reward, EditText field2, TextView msgView, EditText field1, View view) {
        if (reward.getType() == 4) {

            // For type 4, field2 is checked before field1, each for being empty and then for a
            // length of at least 2. For example, field2 set to "7" gives the enter_valid_id
            // message even when field1 is empty.
            if (field2.getText().toString().isEmpty()) {
                msgView.setText(context.getResources().getString(R.string.player_id_not_added));
                msgView.setVisibility(View.VISIBLE);
            } else if (field2.getText().toString().length() < 2) {
                msgView.setText(context.getResources().getString(R.string.enter_valid_id));
                msgView.setVisibility(View.VISIBLE);
            } else if (field1.getText().toString().isEmpty()) {
                msgView.setText(context.getResources().getString(R.string.nick_name_not_added));
                msgView.setVisibility(View.VISIBLE);
            } else if (field1.getText().toString().length() < 2) {
                msgView.setText(context.getResources().getString(R.string.enter_valid_nick_name));
                msgView.setVisibility(View.VISIBLE);
            } else {
                // field1 is passed as the nickname and field2 as the player ID.
                msgView.setVisibility(View.GONE);
                // all thing ok
                redeemWithCustomDetails(reward, field1.getText().toString(), field2.getText().toString());
            }
        } else if (reward.getType() == 3) {
            // Phone, 3

            boolean check = hasPhone();
            // Type 3 needs a stored mobile number and does not read the sheet's fields.
            if (check) {
                msgView.setVisibility(View.GONE);
                redeemWithPhone(reward);
            } else {
                msgView.setText(context.getResources().getString(R.string.add_phone_first));
                msgView.setVisibility(View.VISIBLE);
            }
        } else if (reward.getType() == 2) {
            // social handle, 2

            boolean check = hasSocialHandle();
            // Type 2 needs a stored social handle but goes through redeemWithEmail, which sends
            // both the email and the handle.
            if (check) {
                msgView.setVisibility(View.GONE);
                redeemWithEmail(reward);
            } else {
                msgView.setText(context.getResources().getString(R.string.add_social_handle_first));
                msgView.setVisibility(View.VISIBLE);
            }
        } else if (reward.getType() == 5) {
            // gift type UPI

            boolean check = isValidUpi(field1);
            // Type 5 checks field1 with Helpers.isValidUpi, then sends the literal "UPI" as the
            // nickname and the entered ID as the player ID.
            if (check) {
                msgView.setVisibility(View.GONE);
                redeemWithCustomDetails(reward, "UPI", field1.getText().toString());
            } else {
                msgView.setText(context.getResources().getString(R.string.enter_valid_upi));
                msgView.setVisibility(View.VISIBLE);
            }
        } else {

            // Every other type value, including unknown ones, needs a stored email.
            boolean check = hasEmail();
            if (check) {
                msgView.setVisibility(View.GONE);
                redeemWithEmail(reward);
            } else {
                msgView.setText(context.getResources().getString(R.string.add_email_first));
                msgView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Titleless bottom sheet with a single button that closes it; it is shown only while the
     * fragment is attached.
     */
    private void showInfoDialog() {
        Dialog infoDialog = new BottomSheetDialog(context);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //noinspection ConstantConditions
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.dialog_info);

        CardView okay = infoDialog.findViewById(R.id.closeDialog);

        okay.setOnClickListener(v -> closeDialog(infoDialog, v));

        if (isAdded()) {
            infoDialog.show();
        }
    }

    private static void closeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    // status 0 = failed, 2 = pending (no toast), anything else = success
    private void showResult(int status) {
        // Hides the redeem spinner every time and dismisses the stored sheet only while the
        // fragment is attached. For example, a pending order (status 2) closes the sheet with no
        // toast.
        if (status == 0) {
            Toasty.error(context, "Failed", Toast.LENGTH_SHORT).show();
        } else if (status != 2) {
            Toasty.success(context, "Success", Toast.LENGTH_SHORT).show();
        }
        redeemProgress.setVisibility(View.GONE);
        if (isAdded()) {
            detailDialog.dismiss();
        }
    }

    /**
     * Logs only the exception's message, under the "Gifts" tag.
     */
    private static void logError(Exception e) {
        Log.d("Gifts", e.getMessage());
    }

    /**
     * Replaces the spinner with the fail_message text.
     */
    private void showLoadError(Exception e) {
        logError(e);
        hideLoading();
        emptyText.setText(context.getResources().getString(R.string.fail_message));
        setEmptyVisible(true);
    }

    /**
     * Reloads the user profile; when that finishes, MainActivity's balance label is updated.
     */
    private void refreshUser() {
        apiManager.loadUserProfile(task -> onRefreshComplete(task));
    }

    /**
     * Shows the spinner and disables and greys the submit card to block repeat taps. The country
     * comes from the saved "country_code" preference, defaulting to "XX", not from the picker. The
     * email is passed as the email and the social handle as the contact.
     */
    private void redeemWithEmail(RewardsModel reward) {
        showRedeemProgress();
        redeemCard.setEnabled(false);
        redeemCard.setCardBackgroundColor(context.getResources().getColor(R.color.colorGrey));
        requestRedeem(reward.getId(), SharedPreference.getString(context, "country_code", "XX"),
                String.format(context.getResources().getString(R.string.gift_card_desc),
                        reward.getTitle(), reward.getAmount()), reward.getPoints(),
                apiManager.getUserData().getEmail(), apiManager.getUserData().getSocialHandle());
    }

    /**
     * Same preparation as redeemWithEmail, but it adds the nickname and player ID and goes through
     * the pending-order check for detailed orders.
     */
    private void redeemWithCustomDetails(RewardsModel reward, String nickname, String playerID) {
        showRedeemProgress();
        redeemCard.setEnabled(false);
        redeemCard.setCardBackgroundColor(context.getResources().getColor(R.color.colorGrey));
        requestRedeemWithDetails(reward.getId(), SharedPreference.getString(context, "country_code", "XX"),
                String.format(context.getResources().getString(R.string.gift_card_desc),
                        reward.getTitle(), reward.getAmount()), reward.getPoints(),
                apiManager.getUserData().getEmail(), apiManager.getUserData().getSocialHandle(),
                nickname, playerID);
    }

    /**
     * Same as redeemWithEmail except that the mobile number takes the email slot, so it ends up in
     * the order's email field.
     */
    private void redeemWithPhone(RewardsModel reward) {
        showRedeemProgress();
        redeemCard.setEnabled(false);
        redeemCard.setCardBackgroundColor(context.getResources().getColor(R.color.colorGrey));
        requestRedeem(reward.getId(), SharedPreference.getString(context, "country_code", "XX"),
                String.format(context.getResources().getString(R.string.gift_card_desc),
                        reward.getTitle(), reward.getAmount()), reward.getPoints(),
                apiManager.getUserData().getMobile(), apiManager.getUserData().getSocialHandle());
    }

    /**
     * Level 2 skips the pending-order check. Level 3 writes the disabled-account message into the
     * fragment's empty text behind the sheet and sends nothing. Other users first fetch pending
     * orders for their uid and continue in onRedeemCheck.
     */
    private void requestRedeem(String offerID, String country, String description, int amount, String email, String contact) {
        if (apiManager.getUserData().getUserLevel() == 2) {
            sendRedeem(offerID, country, description, amount, email, contact);
        } else if (apiManager.getUserData().getUserLevel() == 3) {
            emptyText.setText(context.getResources().getString(R.string.disabled_account_influencer));
            hideLoading();
            setEmptyVisible(true);
        } else {
            apiManager.fetchPendingOrders(apiManager.getUserData().getUid(),
                    disable -> onRedeemCheck(offerID, country, description, amount, email, contact, disable));
        }
    }

    /**
     * Same routing as requestRedeem, carrying the nickname and player ID through to
     * sendRedeemWithDetails.
     */
    private void requestRedeemWithDetails(String offerID, String country, String description, int amount, String email, String contact, String nickname, String playerId) {
        if (apiManager.getUserData().getUserLevel() == 2) {
            sendRedeemWithDetails(offerID, country, description, amount, email, contact, nickname, playerId);
        } else if (apiManager.getUserData().getUserLevel() == 3) {
            emptyText.setText(context.getResources().getString(R.string.disabled_account_influencer));
            hideLoading();
            setEmptyVisible(true);
        } else {
            apiManager.fetchPendingOrders(apiManager.getUserData().getUid(),
                    disable -> onRedeemCheckWithDetails(offerID, country, description, amount, email, contact, nickname, playerId, disable));
        }
    }

    private void onRedeemCheckWithDetails(String offerID, String country, String description, int amount, String email, String contact, String nickname, String playerId, Boolean disable) {
        // A true result closes the sheet without a toast (status 2) and then opens the info
        // dialog; a false result continues with the detailed order.
        if (disable) {
            showResult(2);
            showInfoDialog();
        } else {
            sendRedeemWithDetails(offerID, country, description, amount, email, contact, nickname, playerId);
        }
    }

    private void onRedeemCheck(String offerID, String country, String description, int amount, String email, String contact, Boolean disable) {
        // A true result closes the sheet without a toast and opens the info dialog; a false result
        // continues with the normal order.
        if (disable) {
            showResult(2);
            showInfoDialog();
        } else {
            sendRedeem(offerID, country, description, amount, email, contact);
        }
    }

    /**
     * Points are deducted first, and the order is written only after that succeeds. If the
     * deduction fails, no order is attempted and a failure toast is shown.
     */
    private void sendRedeem(String offerID, String country, String description, int amount, String email, String contact) {
        showRedeemProgress();
        apiManager.deductPointsAmount(amount,
                aVoid -> saveRedeemRequest(description, amount, offerID, country, email, contact, aVoid),
                e -> onPayoutTransactionFailed(amount, e));
    }

    /**
     * Reports a failed deduction: failure toast, sheet closed, and the amount and exception
     * logged.
     */
    private void onPayoutTransactionFailed(int amount, Exception e) {
        showResult(0);
        Log.d("Rewards", "Amount " + amount);
        Log.w("Rewards", "Transaction failure.", e);
    }

    /**
     * Runs only after a successful deduction. It records a type-6 transaction through
     * MainActivity, then builds an order with status "N", category 1, the app's revenue value and
     * the user's name, uid and level. Success and failure go to onRedeemSuccess and
     * onRedeemFailure.
     */
    private void saveRedeemRequest(String description, int amount, String offerID, String country, String email, String contact, Void aVoid) {
        ((MainActivity) context).saveTransaction(6, description, amount);
        RedeemModel order = new RedeemModel();
        order.setOfferID(offerID);
        order.setCountry(country);
        order.setDescription(description);
        order.setAmount(amount);
        order.setRevenue(apiManager.getAppData().getRevenue(context));
        order.setEmail(email);
        order.setMobile(contact);
        order.setCat(1);
        order.setStatus("N");
        order.setRemarks("Your order has been received and will be verified within 24 hrs.");
        order.setName(apiManager.getUserData().getFirstName());
        order.setUid(apiManager.getUserData().getUid());
        order.setUser_level(apiManager.getUserData().getUserLevel());
        apiManager.createRedeemOrder(order,
                result -> onRedeemSuccess(result),
                e -> onRedeemFailure(amount, e));
    }

    /**
     * The failure toast and dismissal happen before the refund call returns. A successful refund
     * triggers MainActivity.fetchUserStatus, and a failed one is only printed.
     */
    private void onRedeemFailure(int amount, Exception e) {
        Log.w("Rewards", "Error writing document", e);
        showResult(0);
        // No order was made, so the deducted points are given back.
        apiManager.addCreditsToUser(amount, aVoid -> ((MainActivity) context).fetchUserStatus(), Throwable::printStackTrace);
    }

    /**
     * Shows the success toast, closes the sheet, posts an order-success notification and refreshes
     * the profile so the balance label updates.
     */
    private void onRedeemSuccess(APIResult result) {
        showResult(1);
        showNotification(context.getResources().getString(R.string.order_success),
                context.getResources().getString(R.string.order_success_description));
        refreshUser();
    }

    /**
     * Only a GONE indicator is made visible; other states are left unchanged.
     */
    private void showRedeemProgress() {
        if (redeemProgress.getVisibility() == View.GONE) {
            redeemProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detailed-order counterpart of onPayoutTransactionFailed: failure toast, sheet closed,
     * details logged.
     */
    private void onOrderTransactionFailed(int amount, Exception e) {
        showResult(0);
        Log.d("Rewards", "Amount " + amount);
        Log.w("Rewards", "Transaction failure.", e);
    }

    /**
     * Deducts points first; only a successful deduction leads to saveOrderWithPlayer, and a
     * failure leads to onOrderTransactionFailed.
     */
    private void sendRedeemWithDetails(String offerID, String country, String description, int amount, String email, String contact, String nickname, String playerId) {
        showRedeemProgress();
        apiManager.deductPointsAmount(amount,
                aVoid -> saveOrderWithPlayer(description, amount, offerID, country, email, contact, playerId, nickname, aVoid),
                e -> onOrderTransactionFailed(amount, e));
    }

    /**
     * Same as saveRedeemRequest, but it also stores the player ID and nickname and uses different
     * remarks text.
     */
    private void saveOrderWithPlayer(String description, int amount, String offerID, String country, String email, String contact, String playerId, String nickname, Void aVoid) {
        ((MainActivity) context).saveTransaction(6, description, amount);
        RedeemModel order = new RedeemModel();
        order.setOfferID(offerID);
        order.setCountry(country);
        order.setDescription(description);
        order.setAmount(amount);
        order.setRevenue(apiManager.getAppData().getRevenue(context));
        order.setEmail(email);
        order.setMobile(contact);
        order.setPlayerid(playerId);
        order.setNickname(nickname);
        order.setCat(1);
        order.setStatus("N");
        order.setRemarks("Your order has been received and is under process.");
        order.setName(apiManager.getUserData().getFirstName());
        order.setUid(apiManager.getUserData().getUid());
        order.setUser_level(apiManager.getUserData().getUserLevel());
        apiManager.createRedeemOrder(order,
                result -> onOrderSuccess(result),
                e -> onOrderFailure(amount, e));
    }

    /**
     * Detailed-order counterpart of onRedeemFailure; the refund of the deducted amount is started
     * after the failure toast.
     */
    private void onOrderFailure(int amount, Exception e) {
        Log.w("Rewards", "Error writing document", e);
        showResult(0);
        // No order was made, so the deducted points are given back.
        apiManager.addCreditsToUser(amount, aVoid -> ((MainActivity) context).fetchUserStatus(), Throwable::printStackTrace);
    }

    /**
     * Detailed-order counterpart of onRedeemSuccess: toast, notification and profile refresh.
     */
    private void onOrderSuccess(APIResult result) {
        showResult(1);
        showNotification(context.getResources().getString(R.string.order_success),
                context.getResources().getString(R.string.order_success_description));
        refreshUser();
    }

    /**
     * Updates MainActivity's balance label without looking at the task's result.
     */
    private void onRefreshComplete(Task task) {
        ((MainActivity) context).updateBalanceLabel();
    }

    /**
     * True when the stored email passes Helpers.isNotEmpty; this gates the default redeem path.
     */
    private Boolean hasEmail() {
        String email = apiManager.getUserData().getEmail();
        return Helpers.isNotEmpty(email);
    }

    /**
     * True when the stored mobile number passes Helpers.isNotEmpty; this gates type 3.
     */
    private Boolean hasPhone() {
        String contact = apiManager.getUserData().getMobile();
        return Helpers.isNotEmpty(contact);
    }

    /**
     * True when the stored social handle passes Helpers.isNotEmpty; this gates type 2.
     */
    private Boolean hasSocialHandle() {
        String social = apiManager.getUserData().getSocialHandle();
        return Helpers.isNotEmpty(social);
    }

    /**
     * Validates the UPI ID typed into field1 with Helpers.isValidUpi; used for type 5.
     */
    private Boolean isValidUpi(EditText field1) {
        String upi = field1.getText().toString();
        return Helpers.isValidUpi(upi);
    }

    public void setEmptyVisible(boolean show) {
        if (show) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Only a GONE spinner is made visible, so an INVISIBLE one stays invisible.
     */
    public void showLoading() {
        if (loadingIndicator.getVisibility() == View.GONE) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }
}
