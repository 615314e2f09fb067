/*
 * Shows one cashback store passed in the launching intent: its title, description, HTML cashback
 * details and two images loaded with Picasso. initViews runs from onCreate after the layout is
 * set, since it looks up views in that layout. The dismiss icon closes the screen, and the shop
 * button opens the store's URL in a browser.
 */
package com.lantarel.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.model.StoreModel;
import com.squareup.picasso.Picasso;

import com.dortara.UserDataManager;

public class CashbackActivity extends AppCompatActivity {
    private Context context;
    StoreModel store;
    UserDataManager userSession;

    private void initViews()
    {
        context = this;
        userSession = new UserDataManager(context);
        // The intent must carry a StoreModel under "cashback"; the lines below read its fields
        // directly.
        store = (StoreModel) getIntent().getSerializableExtra("cashback");

        ImageView backButton = findViewById(R.id.dismiss_icon);
        ImageView banner = findViewById(R.id.banner);
        ImageView image = findViewById(R.id.image);
        TextView title = findViewById(R.id.title);
        TextView description = findViewById(R.id.description);
        TextView commission = findViewById(R.id.commission);

        LinearLayout container = findViewById(R.id.buttonShop);

        title.setText(store.getTitle());
        description.setText(store.getDescription());
        // The cashback detail is parsed as HTML, so tags in it become formatting rather than
        // literal text.
        commission.setText(Html.fromHtml(store.getCashback_detail()));
        // Picasso shows the placeholder drawable until each image has loaded.
        Picasso.get()
                .load(store.getBanner())
                .placeholder(R.drawable.background_profile)
                .into(banner);

        Picasso.get()
                .load(store.getImage())
                .placeholder(R.drawable.background_profile)
                .into(image);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInChrome(store.getUrl());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cashback_detail);
        initViews();
    }


    private void openInChrome(String storeUrl)
    {
        // The flag and package are set on one intent object so the fallback below can reuse it
        // after clearing the package; NEW_TASK starts the browser in its own task.
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.setPackage("com.android.chrome");
        try {
            startActivity(myIntent);
        } catch (ActivityNotFoundException ex) {
            // Chrome is not installed: let any browser handle the link
            myIntent.setPackage(null);
            // With the package cleared, any app that can view the URL may handle it; if none can,
            // this second call throws, and nothing here catches it.
            startActivity(myIntent);
        }
    }
}
