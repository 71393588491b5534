/*
 * Shows the help layout; the back button in it finishes the activity, which returns to the
 * previous screen.
 */
package com.lorrator.keyboard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.thai.keyboard.thai.language.keyboard.typing.R;

/**
 * How to set the keyboard up.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.back_btn).setOnClickListener(view -> finish());
    }
}
