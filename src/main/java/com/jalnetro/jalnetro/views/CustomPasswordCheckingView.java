package com.jalnetro.jalnetro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnetro.jalnetro.R;

import java.util.regex.Pattern;

/**
 * Lists the rules a new password must meet, each marked as met or not while the user types.
 */
public class CustomPasswordCheckingView extends LinearLayout {

    private static final int MIN_LENGTH = 8;
    /**
     * Without UNICODE_CHARACTER_CLASS, \d matches only ASCII 0 to 9.
     */
    private static final Pattern DIGIT = Pattern.compile("\\d");
    /**
     * \p{Lu} counts upper-case letters of any script, not only A to Z.
     */
    private static final Pattern UPPER_CASE = Pattern.compile("\\p{Lu}");

    /**
     * Index i is the same rule in the views, the texts and the met flags, so all three must stay
     * in step.
     */
    private final TextView[] ruleViews = new TextView[3];
    private final String[] ruleTexts = new String[3];
    private boolean passwordReadyForUse;

    public CustomPasswordCheckingView(Context context) {
        super(context);
        init();
    }

    public CustomPasswordCheckingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        ruleTexts[0] = getResources().getString(R.string.password_rule_min_length, MIN_LENGTH);
        ruleTexts[1] = getResources().getString(R.string.password_rule_digit);
        ruleTexts[2] = getResources().getString(R.string.password_rule_upper_case);
        for (int i = 0; i < ruleViews.length; i++) {
            ruleViews[i] = new CustomTextView(getContext());
            ruleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            addView(ruleViews[i]);
        }
        // Starts with every rule pending rather than in error.
        checkPassword("", false);
    }

    /**
     * Marks each rule met or unmet for this password. With showErrors, unmet rules are marked as
     * errors (as on a rejected submit) instead of merely pending.
     */
    public void checkPassword(String password, boolean showErrors) {
        // A null password is checked as "", which meets no rule.
        String text = password == null ? "" : password;
        boolean[] met = {
                text.length() >= MIN_LENGTH,
                DIGIT.matcher(text).find(),
                UPPER_CASE.matcher(text).find()
        };
        // Reset on each call, so the flag reflects only this password.
        passwordReadyForUse = true;
        for (int i = 0; i < ruleViews.length; i++) {
            passwordReadyForUse &= met[i];
            // A met rule gets a tick, an unmet one a cross when errors are shown and otherwise a
            // bullet.
            String mark = met[i] ? "\u2713 " : showErrors ? "\u2717 " : "\u2022 ";
            int color = met[i] ? R.color.iwaiter_green : showErrors ? R.color.iwaiter_closed_red : R.color.iwaiter_grey;
            ruleViews[i].setText(mark + ruleTexts[i]);
            ruleViews[i].setTextColor(ContextCompat.getColor(getContext(), color));
        }
    }

    /** Whether the password last checked meets every rule. */
    public boolean isPasswordReadyForUse() {
        return passwordReadyForUse;
    }
}
