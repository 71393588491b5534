/*
 * Builds the list of height-preset drawables and hands it to ResizeAdapter, adding a fifth preset
 * only on larger screens. The adapter gets a listener that tries to show an ad when a selection
 * starts. The ads-removed preference is read before the adapter is created.
 */
package com.lorrator.keyboard;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thai.keyboard.thai.language.keyboard.typing.R;

import app.keyboard.adapters.ResizeAdapter;
import common.AdHelper;
import listeners.FontSelectionListener;
import utils.AppConfig;
import utils.PreferenceHelper;

import java.util.ArrayList;

/**
 * Offers keyboard height presets, one icon each, in a two-column grid. A selection can
 * show one ad.
 */
public class KeyboardSizeActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ResizeAdapter sizeAdapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * The ids are passed to the adapter in this order, so the optional full-height entry, when
     * present, is last.
     */
    ArrayList<Integer> sizeResIds = new ArrayList<>();
    private FrameLayout adsContainer;
    boolean isAdsRemoved = false;
    private int selectedSize = 0;
    private String adNetwork = "FACEBOOK";
    private boolean adShown = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_size);
        isAdsRemoved = PreferenceHelper.getInstance(getApplicationContext()).getBoolean(AppConfig.KEY_ADS_REMOVED, false);
        recyclerView = findViewById(R.id.keyboard_size_recycler);
        adsContainer = findViewById(R.id.framelayoutAds);

        sizeResIds.add(R.drawable.keyboard_height_very_small);
        sizeResIds.add(R.drawable.keyboard_height_small);
        sizeResIds.add(R.drawable.keyboard_height_default);
        sizeResIds.add(R.drawable.keyboard_height_figma);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Both dimensions must exceed 500 raw pixels, not dp. A 480 by 800 screen fails the width
        // test and gets only four presets.
        if (displayMetrics.widthPixels > 500 && displayMetrics.heightPixels > 500) {
            sizeResIds.add(R.drawable.keyboard_height_full);
        }

        sizeAdapter = new ResizeAdapter(this, sizeResIds, new FontSelectionListener() {
            @Override
            public void onSelectionStarted() {
                // adShown takes AdHelper.showAd's result, so a false return lets the next
                // selection try again and a true one ends attempts for this instance.
                if (!adShown) {
                    if (!isAdsRemoved) {
                        AdHelper.create(KeyboardSizeActivity.this);
                        adShown = AdHelper.showAd(KeyboardSizeActivity.this);

                    }
                }
            }
        });
        // With two columns, five presets fill three rows, and the last row holds one.
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(sizeAdapter);


        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
