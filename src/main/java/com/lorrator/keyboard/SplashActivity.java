package com.lorrator.keyboard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.thai.keyboard.thai.language.keyboard.typing.R;

public final class SplashActivity extends AppCompatActivity {
    // Handler() binds to the calling thread's looper, which is the main one for an activity.
    private final Handler handler = new Handler();

    private void scheduleNavigation() {
        // Shows the splash for 4 seconds before routing, unless the screen is left before.
        handler.postDelayed(() -> navigateToNextScreen(this), 4000L);
    }

    private static void navigateToNextScreen(SplashActivity activity) {
        // The setting holds the default keyboard's component name, which starts with its package
        // name.
        String currentKeyboardName = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        String packageName = activity.getPackageName();

        // Skip the setup screen when this keyboard is already the default input method
        Intent intent = currentKeyboardName.contains(packageName) ?
                new Intent(activity, HomeActivity.class) :
                new Intent(activity, MainActivity.class);

        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        scheduleNavigation();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
