/*
 * A button that sets Roboto Medium in each constructor after super, so it replaces any typeface
 * the layout or style gave.
 */
package com.jalnetro.jalnetro.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.jalnetro.jalnetro.other.IWaiterFonts;

/**
 * A Button in the app's button typeface, Roboto Medium.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        applyFont();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * In the layout editor's preview (isInEditMode) the font loader is not called, and the stock
     * typeface stays.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            setTypeface(IWaiterFonts.get(getContext()).getRobotoMedium());
        }
    }
}
