/*
 * Checks the guest's name, email and phone in that order, stopping at the first problem, then
 * posts them with the family id and the opt-in choice to create a guest user. The request runs on
 * the io scheduler and answers on the main thread; its subscription sits in the
 * CompositeSubscription that BaseFragment clears with the view. On success the returned user is
 * saved to the profile, two Mixpanel events are sent and screen 5 opens. On failure the progress
 * bar is hidden and the error dialog shows.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.GuestUserBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Screen 12, a guest's contact details: the backend makes a guest user of them, who then pays the
 * basket like a signed-in user, with the phone as the order's contact number.
 */
public class ContactInfoFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "ContactInfoFragment";

    private EditText nameEt;
    private EditText emailEt;
    private EditText phoneEt;
    private CheckBox optInCbx;

    public static ContactInfoFragment newInstance() {
        return new ContactInfoFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendCrashliticLog(TAG + " onCreateView called");
        View view = inflater.inflate(R.layout.contact_info_fragment_layout, container, false);
        subscriptions = new CompositeSubscription();
        nameEt = view.findViewById(R.id.contact_info_name_et);
        emailEt = view.findViewById(R.id.contact_info_email_et);
        phoneEt = view.findViewById(R.id.contact_info_phone_et);
        optInCbx = view.findViewById(R.id.contact_info_opt_in_cbx);
        view.findViewById(R.id.contact_info_continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUserInputAllData()) {
                    closeKeyboard();
                    createGuestUser();
                }
            }
        });
        return view;
    }

    private boolean isUserInputAllData() {
        // Name and phone need only one character of any kind, so a single space passes; neither
        // gets a format check.
        if (nameEt.getText().length() < 1) {
            nameEt.setError(getString(R.string.new_order_fragment_enter_name));
            nameEt.requestFocus();
            return false;
        } else if (!Util.isValidEmail(emailEt.getText())) {
            emailEt.setError(getString(R.string.delivery_address_missing_email));
            emailEt.requestFocus();
            return false;
        } else if (phoneEt.getText().length() < 1) {
            phoneEt.setError(getString(R.string.contact_info_enter_phone));
            phoneEt.requestFocus();
            return false;
        }
        return true;
    }

    private void createGuestUser() {
        getMainActivity().showProgressBar();
        // Read once and made final so the anonymous Observer can use it, and so the tracked event
        // reports the value that was sent even if the box changes while the request runs.
        final boolean optIn = optInCbx.isChecked();
        // The family id comes from a string resource; Long.parseLong throws NumberFormatException
        // if that text is not a whole number.
        GuestUserBean body = new GuestUserBean(Long.parseLong(getString(R.string.family_id)),
                nameEt.getText().toString(), emailEt.getText().toString(), phoneEt.getText().toString(), optIn);
        subscriptions.add(NetworkService.getInstance(getContext())
                .createGuestUserBean(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress bar shown at the start is hidden on both outcomes.
                        getMainActivity().hideProgressBar();
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(UserInfoBean guest) {
                        getMainActivity().hideProgressBar();
                        // The profile is saved before the events are sent and before screen 5
                        // opens.
                        ProfileUtils.saveUserByUserLogin2Response(getMainActivity(), guest, false, true);
                        MixpanelHelper.getInstance(getContext()).trackContactInfoEvent(optIn);
                        MixpanelHelper.getInstance(getContext()).trackGuestEvent();
                        // Screen 5 is also where back from the card screen leads.
                        getMainActivity().selectFragment(5);
                    }
                }));
    }

    @Override
    public void onBackButtonPressed() {
        // Back leads to screen 2 without sending the typed details.
        getMainActivity().selectFragment(2);
    }
}
