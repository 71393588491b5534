/*
 * Setup screen that leads the user to enable this app's input method in system settings and then
 * select it, moving on to HomeActivity once it is the default. refreshKeyboardState reads the
 * default-input-method setting and the enabled list to choose one of three states and sets buttons
 * and animation to match. A receiver registered in onResume and unregistered in onDestroy reacts
 * to input method changes. The isKeyboardEnabled field is set only by that receiver, whereas the
 * isKeyboardEnabled() method queries the system on each call.
 */
package com.lorrator.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;
import com.thai.keyboard.thai.language.keyboard.typing.R;
import com.lorrator.ads.TemplateView;

import java.util.List;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import utils.AppConfig;
import templates.TemplateStyle;

public class MainActivity extends AppCompatActivity {
    ImageView animImageView;
    ImageView indicator1;
    ImageView indicator2;
    ImageView indicator3;
    TextView titleText;
    ImageView enableButton;
    ImageView selectButton;
    private View privacyButton;
    private FrameLayout adsContainer;
    private Boolean isKeyboardEnabled = false;
    private String logTag = "MainActivity";

    /**
     * When this package is in the default input method id, the receiver dims both buttons and
     * moves to HomeActivity after 500 ms. Otherwise it starts a fresh MainActivity and finishes
     * this one.
     */
    public BroadcastReceiver inputMethodReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
                InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imeManager == null) {
                    return;
                }
                if (Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD).contains(MainActivity.this.getPackageName())) {

                    isKeyboardEnabled = true;
                    enableButton.setAlpha(0.5f);
                    selectButton.setAlpha(0.5f);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moveToHomeActivity();
                        }
                    }, 500);
                } else {
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                    finish();
                }
            }
        }
    };

    /**
     * Updates the setup buttons and the animation to match whether the keyboard
     * is selected, enabled or not yet enabled.
     */
    private void refreshKeyboardState() {
        // Checked first. When this package is already the default, both buttons are dimmed and
        // disabled, and the method returns right after starting HomeActivity, so the listener
        // setup below is skipped.
        if (Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD).contains(getPackageName())) {
            //Keyboard is selected, go to home screen
            enableButton.setEnabled(false);
            enableButton.setAlpha(0.5f);

            enableButton.setVisibility(View.GONE);
            Glide.with(getApplicationContext()).load(R.raw.ic_gif_two).into(animImageView);
            selectButton.setEnabled(false);
            selectButton.setAlpha(0.5f);
            moveToHomeActivity();
            return;
        }

        InputMethodManager imeManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            final List<InputMethodInfo> enabledInputMethods = imeManager.getEnabledInputMethodList();
            final String keyboardPackageName = getPackageName();
            boolean keyboardFound = false;
            // Matches on the exact package name, unlike isKeyboardEnabled(), which tests whether
            // the id contains it.
            for (InputMethodInfo ime : enabledInputMethods) {
                if (ime.getPackageName().equals(keyboardPackageName)) {
                    keyboardFound = true;
                }
            }

            // Enabled but not default: the enable button is hidden, the second animation plays and
            // the select button appears. Otherwise the first animation plays with only the enable
            // button visible.
            if (keyboardFound) {
                //Keyboard is enabled

                enableButton.setAlpha(0.5f);
                enableButton.setEnabled(false);
                enableButton.setVisibility(View.GONE);
                Glide.with(getApplicationContext()).load(R.raw.ic_gif_two).into(animImageView);
                selectButton.setVisibility(View.VISIBLE);
                selectButton.setEnabled(true);
            } else {
                enableButton.setAlpha(1f);
                enableButton.setEnabled(true);
                enableButton.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext()).load(R.raw.ic_gif_one).into(animImageView);
                selectButton.setAlpha(1f);
                selectButton.setEnabled(false);
                selectButton.setVisibility(View.GONE);
            }
        }
        // Set on each call that gets past the early return, replacing each button's earlier
        // listener. When called from onCreate, these are replaced in turn by the ones set right
        // after it.
        enableButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the field, which only the receiver sets, so before such a broadcast this
                // opens input method settings with request code 0.
                if (isKeyboardEnabled) {
                    moveToHomeActivity();
                } else
                    try {
                        startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Queries the system at click time instead of reading the field.
                if (isKeyboardEnabled()) {
                    imeManager.showInputMethodPicker();
                } else {
                    Toast.makeText(MainActivity.this, "Please enable keyboard first",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showNativeAd(NativeAd adValue) {
        // Show the ad.
        TemplateStyle templateStyles = new TemplateStyle.Builder()
                .setMainBackground(new ColorDrawable(getResources().getColor(R.color.white)))
                .build();

        TemplateView templateView = findViewById(R.id.my_template);
        templateView.setVisibility(View.VISIBLE);
        templateView.setStyles(templateStyles);
        templateView.setNativeAd(adValue);
    }

    private void onHelpClick(View view) {
        startActivity(new Intent(this, HelpActivity.class));
    }

    private void onPrivacyClick(View view) {
        // If no app can handle the view intent, the exception is swallowed and nothing happens.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-privacy.example/privacy-policy.html")));
        } catch (Exception e) {
        }
    }

    private void loadNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(this, AppConfig.getInstance(MainActivity.this).getAdUnitId())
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

    /**
     * Ids have the form package/class, so this matches any enabled input method whose id includes
     * this package name.
     */
    public boolean isKeyboardEnabled() {
        InputMethodManager imeManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> enabledInputMethods = imeManager.getEnabledInputMethodList();
        for (int i = 0, n = enabledInputMethods.size(); i < n; i++) {
            InputMethodInfo im = enabledInputMethods.get(i);
            if (im.getId().contains(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 100, used by the enable button set in onCreate, refreshes here. Code 0 results
        // rely on onResume, which refreshes while the field is false.
        if (requestCode == 100) {
            refreshKeyboardState();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adsContainer = findViewById(R.id.framelayoutAds);

        if (AppConfig.getInstance(this).getAdUnitId() != null)
            loadNativeAd();

        animImageView = findViewById(R.id.anim_imageview);
        Glide.with(getApplicationContext()).load(R.raw.ic_gif_one).into(animImageView);
        privacyButton = findViewById(R.id.btn_privacy);
        titleText = findViewById(R.id.mTextView);
        indicator1 = findViewById(R.id.indicator_1);

        indicator2 = findViewById(R.id.indicator_2);
        indicator3 = findViewById(R.id.indicator_3);

        selectButton = findViewById(R.id.btn_select);
        enableButton = findViewById(R.id.btn_enable);
        findViewById(R.id.imgHelp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onHelpClick(view);
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onPrivacyClick(view);
            }
        });
        // If the keyboard is already the default, this call starts HomeActivity and finishes
        // before any listener below is attached.
        refreshKeyboardState();
        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isKeyboardEnabled) {
                    moveToHomeActivity();
                } else {
                    try {
                        startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Not yet enabled opens settings under code 100 so onActivityResult refreshes the screen.
        // Already enabled shows the system keyboard picker.
        enableButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isKeyboardEnabled()) {
                    startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 100);
                    return;
                } else {
                    ((InputMethodManager) MainActivity.this.getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
                }
            }
        });
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, and that exception is ignored.
     */
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(this.inputMethodReceiver);
        } catch (Exception e) {
        }
    }

    protected void onResume() {
        super.onResume();
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
            // Any exception from registration or from refreshKeyboardState is swallowed. The state
            // is rebuilt on each resume until the receiver sets the field, for example on return
            // from settings.
            registerReceiver(this.inputMethodReceiver, intentFilter);
            if (!isKeyboardEnabled)
                refreshKeyboardState();

        } catch (Exception e) {
        }
    }

    /**
     * Finishing removes this setup screen from the back stack, so Back from HomeActivity does not
     * return here.
     */
    public void moveToHomeActivity() {
        Log.e(logTag, "moveToHomeActivity: ");
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
