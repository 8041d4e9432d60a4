package com.jalnetro.jalnetro;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the app's Robolectric tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public abstract class AppTest {

    /** Firebase's app registry and Facebook's session are process-wide; each test starts without them. */
    @After
    public void clearProcessWideState() {
        // Runs after every test, whether it passed or failed.
        TestApp.clearFirebase();
        // Tests that never initialized the Facebook SDK do not touch LoginManager.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }
}
