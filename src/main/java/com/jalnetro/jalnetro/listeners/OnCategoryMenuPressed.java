package com.jalnetro.jalnetro.listeners;

/**
 * Called after a menu category was expanded or collapsed.
 */
public interface OnCategoryMenuPressed {

    /**
     * Carries no category, so listeners must read any state they need themselves.
     */
    void onCategoryPressed();
}
