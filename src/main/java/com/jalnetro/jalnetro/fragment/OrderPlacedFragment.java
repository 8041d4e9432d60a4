/*
 * Shows a fixed confirmation layout. Its on-screen back button and the hardware back both run
 * onBackButtonPressed, which switches off the main activity's count-down and returns to screen 1.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;

import org.jetbrains.annotations.NotNull;

/**
 * Screen 13: tells the user that the restaurant received the order.
 */
public class OrderPlacedFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static OrderPlacedFragment newInstance() {
        return new OrderPlacedFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendCrashliticLog("OrderPlacedFragment onCreateView called");
        View view = inflater.inflate(R.layout.order_placed_fragment_layout, container, false);
        view.findViewById(R.id.order_placed_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reusing onBackButtonPressed makes both ways out behave the same.
                onBackButtonPressed();
            }
        });
        return view;
    }

    /**
     * The order is done, so back leaves the finished payment and returns to the menu.
     */
    @Override
    public void onBackButtonPressed() {
        // The count-down is turned off before the screen changes.
        getMainActivity().setCountDownEnabled(false);
        getMainActivity().selectFragment(1);
    }
}
