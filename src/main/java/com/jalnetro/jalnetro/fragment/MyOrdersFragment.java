package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.OrdersListAdapter;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.views.CustomReOptInReminderView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Screen 3: the user's past orders, each with its reorder button, below the reminder of the
 * contact channels the user hasn't opted into.
 */
public class MyOrdersFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "MyOrdersFragment";

    private RecyclerView ordersRv;
    private TextView emptyTv;

    public static MyOrdersFragment newInstance() {
        return new MyOrdersFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendCrashliticLog(TAG + " onCreateView called");
        subscriptions = new CompositeSubscription();
        View view = inflater.inflate(R.layout.my_orders_fragment_layout, container, false);
        CustomReOptInReminderView optInView = view.findViewById(R.id.my_orders_opt_in_view);
        optInView.setupMyOrdersOptIn();
        ordersRv = view.findViewById(R.id.my_orders_rv);
        ordersRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyTv = view.findViewById(R.id.my_orders_empty_tv);
        loadOrders();
        return view;
    }

    private void loadOrders() {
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
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            emptyTv.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                            ordersRv.setAdapter(new OrdersListAdapter(getMainActivity(), getMainActivity(),
                                    R.layout.my_orders_list_row_layout, orders));
                        }
                    }
                }));
    }

    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(1);
    }
}
