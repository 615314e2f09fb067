package com.lantarel.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dortara.InterstitialManager;
import com.model.GameModel;

/**
 * Opens a game (intentData) after an interstitial, on the screen for its type: 1 a listed game,
 * 2 a pro game, 3 a play-per-minute link (which its screen reads as title and url), 4 a game
 * played in the app, 5 a pro game played in the app.
 */
public class GameInterstitialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The game extra is required: without it, openGame throws on getType.
        GameModel game = (GameModel) getIntent().getSerializableExtra("intentData");
        new InterstitialManager(this, this).showInterstitial(() -> openGame(game));
    }

    private void openGame(GameModel game) {
        Class<?> screen;
        switch (game.getType()) {
            case 2:
                screen = ProGameActivityNew.class;
                break;
            case 3:
                screen = PerMinuteGameActivityNew.class;
                break;
            case 4:
                screen = MojGameActivity.class;
                break;
            case 5:
                screen = ProMojGameActivity.class;
                break;
            // Type 1 and any type not listed open PreGameActivity.
            default:
                screen = PreGameActivity.class;
        }
        // Every screen gets the same three extras, whichever of them it reads.
        startActivity(new Intent(this, screen).putExtra("intentData", game)
                .putExtra("title", game.getTitle()).putExtra("url", game.getUrl()));
        // Finishing here means Back from the game skips this screen.
        finish();
    }
}
