/*
 * Lets the user pick a gallery image, crop it to a fixed 250:180 frame, and save the cropped
 * image's URI under the theme key. The flow starts as soon as the screen opens. pickImage either
 * asks for storage write permission or opens an image chooser, and a granted permission opens the
 * chooser from onRequestPermissionsResult. onActivityResult handles two hops in turn: the picker's
 * result under code 101 launches the cropper, and the cropper's result is saved in preferences and
 * announced to the application.
 */
package com.lorrator.keyboard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.thai.keyboard.thai.language.keyboard.typing.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import utils.AppConfig;
import utils.PreferenceHelper;

public class AddPhotoActivity extends AppCompatActivity {

    /**
     * Shared by the permission request and the chooser. onActivityResult compares against the
     * literal 101, so changing this value alone would stop picked images from reaching the
     * cropper.
     */
    private int requestCode = 101;
    TextView statusView;

    public void cameraClick(View view) {
        pickImage();
    }

    public void pickImage() {

        // Without the permission the chooser is not opened here. The answer arrives in
        // onRequestPermissionsResult, which opens the chooser only if the first result is a grant.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), requestCode);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or null data skips cropping. The crop frame is locked to 250:180, so a
        // 1440-pixel-wide crop comes out about 1037 pixels tall, inside the 1440 by 1100 maximum.
        // Any exception while starting the cropper is swallowed and nothing is shown.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                CropImage.activity(data.getData()).setGuidelines(CropImageView.Guidelines.ON).setAutoZoomEnabled(false).setAspectRatio(250, 180).setMinCropResultSize(720, 400).setMaxCropResultSize(1440, 1100).setMultiTouchEnabled(true).setFixAspectRatio(true).start(this);
            } catch (Exception e) {
            }
        }
        // Result of the cropper activity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // Crop results come back under their own request code, not the picker's 101, so at
            // most one branch runs per result.
            Uri resultUri = CropImage.getActivityResult(data).getUri();
            // The URI is stored as a string under THEME_KEY before the application is
            // notified.
            PreferenceHelper.getInstance(getApplicationContext()).putString(AppConfig.THEME_KEY, resultUri.toString());
            ((MyApplication) getApplicationContext()).notifyThemeChanged();
            Toast.makeText(this, "Image Successfully Applied", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);
        statusView = findViewById(R.id.idStatus);
        // The chooser opens on creation, before the user taps anything.
        pickImage();

        findViewById(R.id.idBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);

        if (requestCode == this.requestCode) {
            // An empty results array, as when the request is cancelled, counts as a denial, and a
            // denial leaves the screen open with nothing picked.
            if (grantResults.length > 0
                    && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 101);


            }
        }
    }
}
