/*
 * Shows the orders of the profile user that belong to the restaurant held by the application, and
 * collects contact opt-ins from the reminder view. onCreateView sets up the reminder view and a
 * list, then starts loadOrders. loadOrders fetches all of the user's orders, keeps those whose
 * restaurant id matches, and hands them to OrdersListAdapter, showing the empty text when none
 * match. When the view is destroyed, sendOptInChoice reads the reminder's choice. For channels the
 * stored profile doesn't have yet, it updates the user on the backend and, once accepted, saves
 * the choice and tracks one event per new channel.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.OrdersListAdapter;
import com.jalnetro.jalnetro.beans.OptInOptionBean;
import com.jalnetro.jalnetro.beans.requests.UserBean;
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.views.CustomReOptInReminderView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Screen 3: the user's past orders at the current restaurant, each with its reorder button, below
 * the reminder of the contact channels the user hasn't opted into.
 */
public class MyOrdersFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "MyOrdersFragment";

    private RecyclerView ordersRv;
    private TextView emptyTv;
    /**
     * Read again in onDestroyView, so the choice sent is whatever the view holds when the screen
     * closes.
     */
    private CustomReOptInReminderView optInView;

    public static MyOrdersFragment newInstance() {
        return new MyOrdersFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendCrashliticLog(TAG + " onCreateView called");
        subscriptions = new CompositeSubscription();
        View view = inflater.inflate(R.layout.my_orders_fragment_layout, container, false);
        optInView = view.findViewById(R.id.my_orders_opt_in_view);
        optInView.setupOptIn();
        optInView.setupMyOrdersOptIn();
        ordersRv = view.findViewById(R.id.my_orders_rv);
        // LinearLayoutManager lays the rows out as a vertical list by default.
        ordersRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyTv = view.findViewById(R.id.my_orders_empty_tv);
        loadOrders();
        return view;
    }

    private void loadOrders() {
        // The progress bar shown here is hidden in onNext and onError only while the fragment is
        // still added, because a detached fragment has no activity to reach.
        getMainActivity().showProgressBar();
        subscriptions.add(NetworkService.getInstance(getApplication())
                .getUserOrders(ProfileUtils.getProfileUserId(getActivity()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Order>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(ArrayList<Order> orders) {
                        // A response that arrives after the fragment was removed is dropped
                        // without touching any views.
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            ArrayList<Order> restaurantOrders = new ArrayList<>();
                            // Each order's restaurant id is compared with the current restaurant's
                            // id. For example, orders from restaurants 4, 7 and 4, with 4 current,
                            // leave two rows. When nothing matches, the empty text shows and the
                            // adapter gets an empty list.
                            for (Order order : orders) {
                                if (order.getRestaurantId() == getApplication().getRestaurantBean().getId()) {
                                    restaurantOrders.add(order);
                                }
                            }
                            emptyTv.setVisibility(restaurantOrders.isEmpty() ? View.VISIBLE : View.GONE);
                            ordersRv.setAdapter(new OrdersListAdapter(getMainActivity(), getMainActivity(),
                                    R.layout.my_orders_list_row_layout, restaurantOrders));
                        }
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // The choice is sent whenever the view is destroyed, not only on back, so leaving by any
        // route still submits what was switched on.
        sendOptInChoice(optInView.getOpInData());
        super.onDestroyView();
    }

    /**
     * Sends the channels switched on here, if any; the profile keeps them, and each is tracked,
     * once the backend accepts them. The answer may come after the screen is gone.
     */
    private void sendOptInChoice(final OptInOptionBean choice) {
        // The application context is captured so the callbacks below can still use it after this
        // view is gone.
        final Context context = getApplication();
        // Each flag is true only for a channel switched on now that the profile does not already
        // have. For example, SMS on but already stored, and email on but not stored, gives sms
        // false and email true, so only Email is tracked later.
        final boolean sms = choice.isSms() && !ProfileUtils.isWishToBeContactedBySMS(context);
        final boolean push = choice.isPush() && !ProfileUtils.isWishToBeContactedByPush(context);
        final boolean email = choice.isEmail() && !ProfileUtils.isWishToBeContactedByEmail(context);
        // With no newly switched-on channel there is no request, so a choice that only turns
        // channels off sends nothing.
        if (!sms && !push && !email) {
            return;
        }
        // The whole choice is sent, not only the new channels. This call is not added to
        // subscriptions.
        NetworkService.getInstance(context).updateUserInfo(new UserBean(choice))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateUserInfoResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        IWLogs.e(TAG, "Opt-in not saved: " + e.getMessage());
                    }

                    @Override
                    public void onNext(UpdateUserInfoResponse response) {
                        // The profile is saved only when the backend reports OK. After a failure
                        // or an error the stored flags stay as they were, so the same channels
                        // count as new next time.
                        if (response.isResultIsOK()) {
                            ProfileUtils.saveOptIn(context, choice);
                            MixpanelHelper mixpanel = MixpanelHelper.getInstance(context);
                            if (sms) {
                                mixpanel.trackMyOrdersOptInEvent("SMS");
                            }
                            if (push) {
                                mixpanel.trackMyOrdersOptInEvent("Push");
                            }
                            if (email) {
                                mixpanel.trackMyOrdersOptInEvent("Email");
                            }
                        }
                    }
                });
    }

    @Override
    public void onBackButtonPressed() {
        // Back always goes to screen 1, whichever screen led here.
        getMainActivity().selectFragment(1);
    }
}
