/*
 * Shows the themes in a vertical RecyclerView through ThemeListAdapter, built from a fixed list of
 * five ThemeItems. Each item pairs the id the keyboard reads with a display name and a thumbnail
 * drawable, and the back button finishes the activity.
 */
package com.lorrator.keyboard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thai.keyboard.thai.language.keyboard.typing.R;

import app.keyboard.adapters.ThemeListAdapter;
import models.ThemeItem;

import java.util.ArrayList;

/**
 * Lists the keyboard themes; a tap applies one (see ThemeListAdapter).
 */
public class ThemeSelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_selection);
        // The order is the stored SELECTED_THEME position: keep new themes at the end.
        ArrayList<ThemeItem> themes = new ArrayList<>();
        themes.add(new ThemeItem("bg_theme_1", "Light", R.drawable.bg_theme_1));
        themes.add(new ThemeItem("bg_theme_2", "Dark", R.drawable.bg_theme_2));
        themes.add(new ThemeItem("bg_theme_3", "Ocean", R.drawable.bg_theme_3));
        themes.add(new ThemeItem("ic_theme_bg_1", "Sunset", R.drawable.ic_theme_bg_1));
        themes.add(new ThemeItem("ic_theme_bg_2", "Forest", R.drawable.ic_theme_bg_2));

        RecyclerView recyclerView = findViewById(R.id.rvThemes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The callback passed here does nothing, so this screen takes no step of its own when a
        // row is picked; applying the theme is left to the adapter.
        recyclerView.setAdapter(new ThemeListAdapter(this, themes, () -> {
        }));
        findViewById(R.id.back_btn).setOnClickListener(view -> finish());
    }
}
