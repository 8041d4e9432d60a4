package com.jalnetro.jalnetro;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the app's Robolectric tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public abstract class AppTest {

    @After
    public void clearFirebase() {
        TestApp.clearFirebase();
    }
}
