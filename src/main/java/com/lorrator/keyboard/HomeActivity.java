/*
 * Home screen that lays out eight feature tiles in a two-column grid and loads one native ad into
 * a template view. A switch shows whether this app's package is the system's default input method.
 * Tapping the switch opens the system keyboard picker rather than changing anything itself. The
 * checked state is recomputed from secure settings in refreshSwitchState and whenever the window
 * regains focus. On creation the screen also asks for microphone permission if needed, without
 * acting on the answer.
 */
package com.lorrator.keyboard;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.thai.keyboard.thai.language.keyboard.typing.R;
import com.lorrator.ads.TemplateView;

import app.keyboard.adapters.HomeMenuAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import common.AdHelper;
import common.BaseActivity;
import models.MenuItem;
import utils.AppConfig;
import templates.TemplateStyle;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {

    AdHelper adHelper;
    HomeMenuAdapter featureAdapter;
    RecyclerView recyclerView;
    private SwitchMaterial keyboardSwitch;

    /**
     * Returns true only when the permission is already granted. When it has to ask, it returns
     * false at once, before the user answers.
     */
    private boolean requestAudioPermission() {
        final int REQUEST_RECORD_AUDIO = 1;
        boolean bPermissionGranted = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD_AUDIO);
            bPermissionGranted = false;
        } else {
            bPermissionGranted = true;
        }

        return bPermissionGranted;
    }

    /**
     * Eight entries, each an icon resource paired with a label, handed to HomeMenuAdapter in this
     * order.
     */
    private ArrayList<MenuItem> buildFeatureList() {
        ArrayList<MenuItem> featureItems = new ArrayList<>();
        featureItems.add(new MenuItem(R.drawable.ic_themes, "Themes"));
        featureItems.add(new MenuItem(R.drawable.ic_stickers, "Stickers"));
        featureItems.add(new MenuItem(R.drawable.ic_voice, "Voice"));
        featureItems.add(new MenuItem(R.drawable.ic_fonts, "Fonts"));
        featureItems.add(new MenuItem(R.drawable.ic_resize, "Resize"));
        featureItems.add(new MenuItem(R.drawable.ic_addphoto, "Add Photo"));
        featureItems.add(new MenuItem(R.drawable.ic_settings, "Setting"));
        featureItems.add(new MenuItem(R.drawable.ic_feedback, "Rate Us"));
        return featureItems;
    }

    /**
     * Compares only the package part of the default input method's package/class string with this
     * app's package, so any input method in this package counts. An empty or unparsable setting,
     * or any exception, yields false.
     */
    private boolean isDefaultKeyboard(Context context) {
        try {
            String defaultInputId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            if (TextUtils.isEmpty(defaultInputId)) return false;

            ComponentName componentName = ComponentName.unflattenFromString(defaultInputId);
            if (componentName != null) {
                String defaultPackage = componentName.getPackageName();
                return defaultPackage.equals(context.getPackageName());
            }
        } catch (Exception e) {
            // Ignore any errors
        }
        return false;
    }

    /**
     * Same check as onWindowFocusChanged. The switch mirrors system state and is not a stored
     * preference.
     */
    @Override
    protected void refreshSwitchState() {
        if (isDefaultKeyboard(this)) {
            keyboardSwitch.setChecked(true);
        } else {
            keyboardSwitch.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        recyclerView = findViewById(R.id.home_recycler);
        keyboardSwitch = findViewById(R.id.btn_switch_keyboard);
        adHelper = AdHelper.create(this);

        featureAdapter = new HomeMenuAdapter(getApplicationContext(), buildFeatureList());
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(featureAdapter);

        // The click only opens the picker. Whatever the switch shows afterwards is overwritten
        // with the real state when focus returns after the picker closes.
        keyboardSwitch.setOnClickListener(view -> {
            showKeyboardPicker(view);
        });
        loadNativeAd();
        requestAudioPermission();
    }

    private void showKeyboardPicker(View view) {
        try {
            // Any failure getting the service or showing the picker is printed and otherwise
            // ignored.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Nothing is done on a failed load, so the template keeps the visibility the layout gives it.
     */
    private void loadNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(this, AppConfig.getInstance(this).getAdUnitId())
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd adValue) {
                        // Show the ad.
                        showNativeAd(adValue);
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void showNativeAd(NativeAd adValue) {
        TemplateStyle templateStyles = new TemplateStyle.Builder()
                .setMainBackground(new ColorDrawable(getResources().getColor(R.color.white)))
                .build();

        TemplateView templateView = findViewById(R.id.my_template);
        // The template is made visible only once an ad has loaded.
        templateView.setVisibility(View.VISIBLE);
        templateView.setStyles(templateStyles);
        templateView.setNativeAd(adValue);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus, for example to the picker dialog, leaves the switch unchanged. Regaining
        // focus recomputes it, which is how a choice made in the picker shows up.
        if (!hasFocus) return;
        if (isDefaultKeyboard(this)) {
            keyboardSwitch.setChecked(true);
        } else {
            keyboardSwitch.setChecked(false);
        }
    }
}
