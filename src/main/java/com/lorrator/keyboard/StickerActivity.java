/*
 * Shows sticker images in a four-column grid and shares a tapped sticker as a JPEG through the
 * system chooser. onCreate wires the grid to StickerAdapter. When ads are enabled and a native ad
 * unit id is set, it also loads a native ad into a template view. A tap plays a bounce animation,
 * then either asks for storage write permission or saves the sticker to the media store and shares
 * the resulting Uri.
 */
package com.lorrator.keyboard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;
import com.thai.keyboard.thai.language.keyboard.typing.R;
import com.lorrator.ads.TemplateView;

import templates.TemplateStyle;

import utils.AppConfig;

import java.io.ByteArrayOutputStream;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

public class StickerActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    StickerAdapter adapter;

    /**
     * Runs when the ad loader delivers an ad. This is the only place the template is made visible,
     * and it gets a white background style.
     */
    private void populateNativeAd(NativeAd nativeAd) {
        TemplateStyle styles = new TemplateStyle.Builder()
                .setMainBackground(new ColorDrawable(this.getResources().getColor(R.color.white)))
                .build();
        TemplateView myTemplate = findViewById(R.id.my_template);
        myTemplate.setVisibility(View.VISIBLE);
        myTemplate.setStyles(styles);
        myTemplate.setNativeAd(nativeAd);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        recyclerView = findViewById(R.id.idLoveRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new StickerAdapter(getApplicationContext());
        recyclerView.setAdapter(adapter);

        findViewById(R.id.idBackBtn).setOnClickListener(
                view -> StickerActivity.this.onBackClicked(view)
        );

        // Both conditions must hold; otherwise no ad request is made and the template keeps the
        // visibility the layout gives it.
        if (AppConfig.getInstance(this).isAdEnabled() && AppConfig.getInstance(this).getNativeAdUnitId() != null) {
            loadNativeAd();
        }
    }

    private void loadNativeAd() {
        AdLoader.Builder ad = new AdLoader.Builder(this,
                AppConfig.getInstance(this).getNativeAdUnitId());
        ad.forNativeAd(nativeAd -> populateNativeAd(nativeAd)).build()
                .loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Adds nothing to the superclass, so a granted permission does not resume the share; the
     * sticker has to be tapped again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Every position indexes imageIds, so the item count and the images drawn and shared all come
     * from the array returned by AppConfig.getStickerIds.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        public Context context;
        /**
         * One animation field is shared by all items and reloaded on every tap.
         */
        Animation bounceAnimation;

        public StickerAdapter(Context context) {
            this.context = context;
        }

        private int[] imageIds = AppConfig.getStickerIds();

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item_list, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, final int position) {
            // Glide loads the drawable resource id asynchronously into the recycled holder's image
            // view.
            Glide.with(context).load(imageIds[position]).into(holder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce);
                    holder.itemView.startAnimation(bounceAnimation);

                    // When permission is missing, this tap only asks for it with request code 101
                    // and shares nothing.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(StickerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    } else {
                        Intent shareIntent;
                        try {
                            // Decodes the drawable, inserts it into MediaStore and shares the Uri
                            // parsed from the string that insertImage returns. Any exception in
                            // these steps is caught and dropped, so a failed share ends without a
                            // chooser.
                            Bitmap stickerBitmap = BitmapFactory.decodeResource(context.getResources(), imageIds[position]);

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            stickerBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), stickerBitmap, "Title", null);
                            Uri imageUri = Uri.parse(path);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The context is the application context, so starting an activity from
                            // it needs FLAG_ACTIVITY_NEW_TASK. createChooser returns a new Intent,
                            // so the flag is added to it again.
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent = Intent.createChooser(shareIntent, "Open With");
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(shareIntent);
                        } catch (Exception e) {
                            e.getMessage();
                        }

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return imageIds.length;
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public StickerViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.idStickerImg);
            }
        }
    }

}
