/*
 * Lays a single TextView over a FrameLayout. setStyles sets the frame's background from the style,
 * setNativeAd puts the ad's headline in the TextView, and either can be called first.
 */
package com.lorrator.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

import templates.TemplateStyle;

/**
 * Shows a native ad's headline over the style's background.
 */
public class TemplateView extends FrameLayout {
    private final TextView headline;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headline = new TextView(context);
        addView(headline);
    }

    public void setStyles(TemplateStyle styles) {
        setBackground(styles.getMainBackground());
    }

    public void setNativeAd(NativeAd nativeAd) {
        headline.setText(nativeAd.getHeadline());
    }
}
