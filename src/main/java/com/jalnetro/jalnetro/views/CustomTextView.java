/*
 * A text view that picks its face in each constructor after super has applied the layout's
 * attributes. It reads the typeface those attributes produced: bold gives Roboto Medium, anything
 * else gives Roboto Regular. In the layout editor's preview the stock typeface stays.
 */
package com.jalnetro.jalnetro.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnetro.jalnetro.other.IWaiterFonts;

/**
 * A TextView in the app typeface: Roboto Medium where the layout asks for bold text, Roboto
 * Regular otherwise.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        if (isInEditMode()) {
            return;
        }
        // This can be null when no typeface was set; null counts as not bold, so it gets Regular.
        Typeface current = getTypeface();
        IWaiterFonts fonts = IWaiterFonts.get(getContext());
        setTypeface(current != null && current.isBold() ? fonts.getRobotoMedium() : fonts.getRobotoRegular());
    }
}
