/*
 * Shows a screen with two tappable rows, one opening the privacy-policy section of a web page and
 * one opening the terms section of it. Back navigation goes to fragment index 7, and the drawer
 * stays enabled with the terms item highlighted.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.MixpanelHelper;

import org.jetbrains.annotations.NotNull;

public class TermsAndConditionsFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "TermsAndConditionsFragment";
    public static final String SCREEN_NAME = "T&C";

    public TermsAndConditionsFragment() {
    }

    /**
     * The arguments Bundle is empty. The fragment reads nothing from it.
     */
    public static TermsAndConditionsFragment newInstance() {
        TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendCrashliticLog("TermsAndConditionsFragment onCreateView called");
        View view = inflater.inflate(R.layout.terms_and_conditions_layout, container, false);

        LinearLayout privacyLayout = view.findViewById(R.id.terms_and_conditions_privacy_layout);
        LinearLayout termsLayout = view.findViewById(R.id.terms_and_conditions_terms_layout);

        // Each row hands a fixed URL fragment anchor to openLink, so the two rows open the same
        // page at different sections.
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink("https://vendor.example/terms-and-conditions/#privacy-policy");
            }
        });

        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink("https://vendor.example/terms-and-conditions/#terms-and-conditions");
            }
        });

        // Screen-name tracking goes to both analytics helpers each time the view is created.
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return view;
    }

    @Override
    public void onBackButtonPressed() {
        // Always switches to fragment index 7, with no isAdded check.
        getMainActivity().selectFragment(7);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.user_login_terms_and_conditions);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("TermsAndConditionsFragment onDestroyView called");
    }

    /**
     * Tells the base fragment which drawer entry to mark as selected.
     */
    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_TERMS_ITEM;
    }

    /**
     * Returning true keeps the navigation drawer usable on this screen.
     */
    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }
}
