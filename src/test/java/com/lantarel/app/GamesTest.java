/*
 * Plays each kind of game end to end and checks the coins credited, starting from a signed-in user
 * with 100 points. Every game is launched through GameInterstitialActivity; dispatch() starts it
 * and returns the game screen it opens, which is chosen from the GameModel passed as intentData.
 * Browser games (listed, pro and play-per-minute) have opened an ACTION_VIEW by 10 seconds and
 * credit after a resume 150 seconds later and a claim tap. In-app games load their url in a
 * WebView and talk through the AndroidInterface JavaScript bridge, crediting after exit. Each
 * reward takes the balance from 100 to 110, and a cache test checks that pro and listed games are
 * cached apart.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.model.GameModel;
import com.repository.APIManager;
import com.repository.GamesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created fresh in setUp with 100 points, the base of every 110.0 assertion.
     */
    private DocumentReference user;

    @Before
    public void setUp() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("status", true);
        fields.put("points", 100.0);
        user = SignedInUser.create(fields);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock and runs the delayed tasks that fall due, which the game
     * timers depend on.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Lays the list out in a 1080x1920 area so its rows are bound before a position is tapped.
     */
    private static RecyclerView list(MainActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Taps a card of Home and the first game of the list it opens; returns the dispatcher it starts. */
    private Intent openFirstGame(int card, int listId) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(card).performClick();
        idle();
        list(activity, listId).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Every game card must go through GameInterstitialActivity first; the assertion fails
        // early if a card starts a game screen directly.
        Intent dispatch = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameInterstitialActivity.class.getName(), dispatch.getComponent().getClassName());
        return dispatch;
    }

    /** Starts the dispatcher and returns the game screen it opens. */
    private static Intent dispatch(Intent intent) {
        GameInterstitialActivity dispatcher = Robolectric.buildActivity(GameInterstitialActivity.class, intent).setup().get();
        idle();
        // The dispatcher's own started intent is the game screen to build next.
        return shadowOf(dispatcher).getNextStartedActivity();
    }

    private double points() {
        return user.get().getResult().getDouble("points");
    }

    @Test
    public void aListedGamePlayedPastItsMinutesCreditsItsCoins() {
        Intent game = dispatch(openFirstGame(R.id.btnGames, R.id.recyclerview));
        assertEquals(PreGameActivity.class.getName(), game.getComponent().getClassName());
        // The listed game is of type 1 and opens PreGameActivity.
        assertEquals(1, ((GameModel) game.getSerializableExtra("intentData")).getType());

        playInTheBrowserAndClaim(Robolectric.buildActivity(PreGameActivity.class, game).setup(), R.id.claim_card);
    }

    /** The game opens in the browser; back from it after 150 s, the claim credits the base coins. */
    private void playInTheBrowserAndClaim(ActivityController<?> controller, int claimId) {
        // By 10 seconds the screen has sent the game to the browser as an ACTION_VIEW intent.
        idleFor(10);
        assertEquals(Intent.ACTION_VIEW, shadowOf(controller.get()).getNextStartedActivity().getAction());
        // 150 seconds of play pass, then pause and resume stand for coming back from the browser,
        // after which the claim view must be visible.
        idleFor(150);
        controller.pause().resume();
        idle();
        View claim = controller.get().findViewById(claimId);
        assertEquals(View.VISIBLE, claim.getVisibility());
        claim.performClick();
        idle();
        // 100 + 10 = 110 coins.
        assertEquals(110.0, points(), 0.001);
    }

    @Test
    public void aProGamePlayedPastItsMinutesCreditsItsCoins() {
        Intent game = dispatch(openFirstGame(R.id.btnProGames, R.id.list));
        assertEquals(ProGameActivityNew.class.getName(), game.getComponent().getClassName());

        playInTheBrowserAndClaim(Robolectric.buildActivity(ProGameActivityNew.class, game).setup(), R.id.btn_claim);
    }

    @Test
    public void theBonusGameIsPlayedInTheAppAndItsExitClaimsTheCoinsAfterAnInGameAd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // On Home this card opens a dialog whose continue card starts the dispatcher for the
        // in-app bonus game.
        activity.findViewById(R.id.btnCashback).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.card_continue).performClick();
        idle();
        Intent game = dispatch(shadowOf(activity).getNextStartedActivity());
        assertEquals(MojGameActivity.class.getName(), game.getComponent().getClassName());

        MojGameActivity moj = Robolectric.buildActivity(MojGameActivity.class, game).setup().get();
        // Five seconds let the WebView load the game's url.
        idleFor(5);
        WebView webView = moj.findViewById(R.id.web_view);
        assertEquals(((GameModel) game.getSerializableExtra("intentData")).getUrl(), shadowOf(webView).getLastLoadedUrl());
        // The shadow returns the object registered under AndroidInterface, so the test can call
        // the bridge as the page would.
        MojGameActivity.MyJavaScriptInterface bridge = (MojGameActivity.MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("AndroidInterface");
        // A second resume while the game runs, as when an ad closes and the screen resumes, counts no second time.
        moj.resumeGameState();
        idleFor(75);
        // The ad falls mid-game, between two 75-second spans that add up to 150 seconds; the
        // balance still ends at 110.
        bridge.showAd();
        idleFor(75);
        // exitGame ends play and makes the claim card available.
        bridge.exitGame();
        idle();
        moj.findViewById(R.id.card_claim_reward).performClick();
        idle();
        assertEquals(110.0, points(), 0.001);
    }

    private static List<String> titles(GamesManager games, int type) {
        List<String> titles = new ArrayList<>();
        // getGames delivers the list to a callback that fills titles once idle() drains it; the
        // error callback ignores failures, so a failed fetch yields an empty list.
        games.getGames(type, RuntimeEnvironment.getApplication(), list -> {
            for (Object game : (ArrayList) list) {
                titles.add(((GameModel) game).getTitle());
            }
        }, e -> { });
        idle();
        return titles;
    }

    @Test
    public void proGamesAreCachedApartFromTheListedGames() {
        GamesManager games = new GamesManager();
        // Fetching pro games (type 2) first fills their cache; the listed games (type 1) must
        // still come back as their own two titles.
        titles(games, 2);
        assertEquals(Arrays.asList("Bubble Pop", "Fruit Slice"), titles(games, 1));

        // a pro game added at a new data version (playable, as later tests may pick it) shows though the listed games were refetched first
        Map<String, Object> game = new HashMap<>();
        game.put("title", "New Pro");
        game.put("url", "https://games.app.example/new-pro");
        game.put("type", 2);
        game.put("status", true);
        game.put("date", new Date(0));
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection("pro_games").document("p3").set(game);
        // dataVersion rises to 2 and app data is refreshed, so both cached lists are due to be
        // fetched again.
        firestore.collection("appconfig").document("v5").update("dataVersion", 2);
        new APIManager(context).getAppData().refresh(context);
        idle();
        titles(games, 1);
        assertTrue(titles(games, 2).contains("New Pro"));
    }

    @Test
    public void aPlayPerMinuteLinkPlayedPastItsMinutesCreditsItsCoins() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.btnPTC).performClick();
        idle();
        // Each option row's first child is the tappable option; the first one leads to a
        // play-per-minute link.
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.optionView);
        ((ViewGroup) options.getChildAt(0)).getChildAt(0).performClick();
        Intent game = dispatch(shadowOf(activity).getNextStartedActivity());
        assertEquals(PerMinuteGameActivityNew.class.getName(), game.getComponent().getClassName());
        // The link reaches PerMinuteGameActivityNew as the url extra.
        assertEquals(true, game.getStringExtra("url").startsWith("https://games.app.example/ppm-"));

        ActivityController<PerMinuteGameActivityNew> controller = Robolectric.buildActivity(PerMinuteGameActivityNew.class, game).setup();
        idleFor(10);
        // Drops the first browser launch, so the one after browseNow is the launch
        // playInTheBrowserAndClaim checks.
        shadowOf(controller.get()).getNextStartedActivity();
        // back too soon: the wait panel's button opens the game again
        controller.pause().resume();
        idle();
        View browse = controller.get().findViewById(R.id.browseNow);
        assertEquals(true, browse.isShown());
        // browseNow opens the game again, then the usual 150-second play and claimNow tap follow
        // and credit 110.
        browse.performClick();
        playInTheBrowserAndClaim(controller, R.id.claimNow);
    }

    @Test
    public void aProGamePlayedInTheAppClaimsItsCoinsOnExit() {
        playChessMasterAndCollect();
        assertEquals(110.0, points(), 0.001);
    }

    @Test
    public void aClaimThatCannotBeAppliedTellsThePlayerItFailed() {
        // a user document without points, on which the check-in transaction fails
        user.update("points", null);
        playChessMasterAndCollect();
        // The failed check-in reaches the player as the fail_message toast.
        assertEquals(context.getString(R.string.fail_message), ShadowToast.getTextOfLatestToast());
    }

    /** Plays the in-app pro game for 150 seconds, exits it and collects the reward. */
    private void playChessMasterAndCollect() {
        GameModel model = new GameModel();
        // Type 5 is dispatched to ProMojGameActivity, the in-app pro game.
        model.setType(5);
        model.setTitle("Chess Master");
        model.setUrl("https://games.app.example/chess");
        // The dispatcher intent is built by hand, with no Home card involved.
        Intent game = dispatch(new Intent(context, GameInterstitialActivity.class).putExtra("intentData", model));
        assertEquals(ProMojGameActivity.class.getName(), game.getComponent().getClassName());

        ProMojGameActivity moj = Robolectric.buildActivity(ProMojGameActivity.class, game).setup().get();
        idleFor(5);
        WebView webView = moj.findViewById(R.id.webView);
        assertEquals("https://games.app.example/chess", shadowOf(webView).getLastLoadedUrl());
        // 150 seconds pass in the WebView before exitGame shows the collect card that
        // cvCollectReward stands for.
        idleFor(150);
        ((ProMojGameActivity.MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("AndroidInterface")).exitGame();
        idle();
        moj.findViewById(R.id.cvCollectReward).performClick();
        idle();
    }
}
