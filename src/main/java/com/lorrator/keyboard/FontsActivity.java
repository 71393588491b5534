/*
 * Shows selectable fonts in a one-column grid and tries to show an ad through AdHelper when a font
 * selection starts, unless the ads-removed preference is set. Attempts stop for this activity
 * instance once one reports success.
 */
package com.lorrator.keyboard;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thai.keyboard.thai.language.keyboard.typing.R;

import app.keyboard.adapters.FontListAdapter;
import common.AdHelper;
import listeners.FontSelectionListener;
import utils.AppConfig;
import utils.PreferenceHelper;

public class FontsActivity extends AppCompatActivity {
    FrameLayout adsContainer;
    AdHelper adHelper;
    /**
     * Holds AdHelper.showAd's result, so a false return lets the next selection try again, while a
     * true one ends ad attempts.
     */
    public boolean adShown = false;
    RecyclerView recyclerView;
    boolean isAdsRemoved = false;
    GridLayoutManager layoutManager;
    private FontListAdapter adapter;

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void setupRecycler() {
        recyclerView = findViewById(R.id.rvFonts);
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FontListAdapter(this, new FontSelectionListener() {
            @Override
            public void onSelectionStarted() {
                if (!adShown) {
                    if (!isAdsRemoved) {
                        adShown = AdHelper.showAd(FontsActivity.this);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fonts);
        adHelper = AdHelper.create(this);
        adsContainer = findViewById(R.id.framelayoutAds);
        setupRecycler();

        // The listener built in setupRecycler reads isAdsRemoved only when a selection starts.
        // Loading the preference after the adapter is attached therefore still applies to every
        // tap.
        isAdsRemoved =
                PreferenceHelper.getInstance(getApplicationContext()).getBoolean(AppConfig.KEY_ADS_REMOVED, false);
        findViewById(R.id.back_btn).setOnClickListener(view -> onBackClick(view));
    }
}
