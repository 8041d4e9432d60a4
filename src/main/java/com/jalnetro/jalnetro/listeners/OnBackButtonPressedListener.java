package com.jalnetro.jalnetro.listeners;

/**
 * Implemented by screens that handle the system Back press themselves; the activity forwards Back
 * to the screen it shows.
 */
public interface OnBackButtonPressedListener {

    /**
     * Called on the main thread when Back is pressed while this screen shows.
     */
    void onBackButtonPressed();
}
