package com.jalnetro.jalnetro.other;

/**
 * State of the screen-grab (demo) mode, in which the app fills the basket by itself.
 */
public class DemoUtils {

    /** Number of dishes already picked automatically in screen-grab mode. */
    public static int SELECTED_DISHES_NUMBER = 0;
}
