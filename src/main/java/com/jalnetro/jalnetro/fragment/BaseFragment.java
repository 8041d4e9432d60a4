package com.jalnetro.jalnetro.fragment;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Util;

import rx.subscriptions.CompositeSubscription;

/**
 * Common base of the screens that MainActivity shows: typed access to the activity and the
 * application, the screen's Rx requests, error reporting and the drawer hooks.
 */
public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    protected CompositeSubscription subscriptions;

    public IWaiterApplication getApplication() {
        return IWaiterApplication.getInstance();
    }

    public MainActivity getMainActivity() {
        // Null while the fragment is not attached to an activity.
        return (MainActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer hooks are protected, so the screen hands them to the activity itself.
        if (getMainActivity() != null && getParentFragment() == null) {
            getMainActivity().setupScreen(isDrawerEnabled(), getSelectedItem(), getTitle());
        }
    }

    @Override
    public void onDestroyView() {
        // Null for screens that never created subscriptions. clear() unsubscribes the running
        // requests but leaves the composite usable.
        if (subscriptions != null) {
            subscriptions.clear();
        }
        super.onDestroyView();
    }

    /**
     * Screens that need a selected restaurant call this first; a missing one is recorded so the
     * crash log shows which screen was opened without it.
     */
    protected void checkRestaurantBean(String tag) {
        if (getApplication().getRestaurantBean() == null) {
            sendCrashliticLog(tag + " opened without a restaurant");
        }
    }

    protected void sendCrashliticLog(String message) {
        Crashlytics.log(message);
    }

    /**
     * Tells the user that a request or payment failed. The message may be null, and the screen may
     * already be detached, in which case only the log keeps it.
     */
    protected void checkApiCallError(String message) {
        IWLogs.e(TAG, "API call error: " + message);
        // Once detached there is no activity to show a dialog on, so only the log line above keeps
        // the message.
        if (!isAdded()) {
            return;
        }
        // A null or empty message falls back to the generic error text.
        String text = TextUtils.isEmpty(message) ? getString(R.string.api_call_error_message) : message;
        Util.showDialog(getString(R.string.api_call_error_title), text, getMainActivity(), null,
                getString(R.string.dialog_btn_ok_cap), null, null);
    }

    protected void closeKeyboard() {
        if (getActivity() != null) {
            Util.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
        }
    }

    /**
     * The duration is a Toast duration (LENGTH_SHORT or LENGTH_LONG).
     */
    protected void showSnackBarMessage(String message, int duration) {
        // The Toast needs the activity, so nothing is shown while the fragment is detached.
        if (isAdded()) {
            Toast.makeText(getActivity(), message, duration).show();
        }
    }

    protected void openLink(String url) {
        getMainActivity().openLink(url);
    }

    protected int getCurrentTimeMils() {
        return RestaurantUtils.getTimeNowMils();
    }

    protected boolean isDrawerEnabled() {
        return false;
    }

    /**
     * The drawer item to mark while this screen shows; 0 marks none.
     */
    protected long getSelectedItem() {
        return 0L;
    }

    /**
     * The toolbar title; null keeps the application name.
     */
    protected String getTitle() {
        return null;
    }
}
