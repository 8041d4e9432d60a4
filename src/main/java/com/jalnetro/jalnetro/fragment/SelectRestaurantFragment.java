/*
 * Shows the family's restaurant list and moves the user on to the selected restaurant's screen.
 * onCreateView takes the list from the application, or fetches it by family id when none is held,
 * then buildRestaurantsList sorts it by distance or by availability and fills the RecyclerView. A
 * location fix reaches mLocation asynchronously, and updateRestaurantList re-sorts the shown list
 * when it arrives. When the first sorted entry is under 500 m away, a one-time dialog offers to
 * open that restaurant. A tap on a row goes to the menu screen, or to the orders screen in reorder
 * mode. Each path stores the chosen restaurant in the application before switching fragments.
 */
package com.jalnetro.jalnetro.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.RestaurantsListAdapter;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.FamilyBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Registers itself as the adapter's selection listener, so row taps arrive in
 * onRestaurantSelectedListener.
 */
public class SelectRestaurantFragment extends BaseFragment implements OnBackButtonPressedListener, RestaurantsListAdapter.OnRestaurantSelectedListener {

    private static final String TAG = "SelectRestaurant";
    public static final String SCREEN_NAME = "Select restaurant";
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 101;

    /**
     * Static, so every instance of this fragment shares it. The same list object is also handed to
     * the application, and the sorts in buildRestaurantsList and updateRestaurantList reorder it
     * in place.
     */
    private static ArrayList<RestaurantBean> mRestaurants;

    private FusedLocationProviderClient mFusedLocationClient;
    private RestaurantsListAdapter mRestaurantsListAdapter;
    private RecyclerView mIWaiterRestaurantsRecycleView;

    private RestaurantBean mNearestRestaurant;
    /**
     * Set only by the first non-null location success callback. Later fixes are ignored while this
     * is non-null.
     */
    private Location mLocation = null;

    /**
     * Turned on in showRestaurantConfirmMessage before the dialog opens, so the nearest-restaurant
     * prompt appears at most once per fragment instance.
     */
    private boolean isNearstRestaurantDialogShown;
    private RelativeLayout conteinerRl;
    private ImageView familyLogo;
    private CustomTextView selectRestaurantLebel;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_restaurant_fragment_layout, container, false);
        sendCrashliticLog("SelectRestaurant onCreateView called");
        // Must exist before requestAllRestaurants adds its subscription a few lines below.
        subscriptions = new CompositeSubscription();
        // Views are looked up first because implementCustomization and buildRestaurantsList write
        // to them.
        findViews(view);
        initFusedLocationProvider();
        getApplication().setNeedShowPopUp(true);
        // Clears any earlier selection, so no restaurant is chosen while this screen is up.
        getApplication().setRestaurantBean(null);
        getMainActivity().hideToolbar();
        clearMenu();
        mRestaurants = getApplication().getRestaurantList();
        implementCustomization();

        // A null or empty cached list triggers a network fetch. Otherwise the cached list is shown
        // without a request.
        if (mRestaurants == null || mRestaurants.isEmpty()) {
            requestAllRestaurants();
        } else {
            buildRestaurantsList(mRestaurants);
        }
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        AnalyticsHelper.getInstance(getContext()).logEvent(MixpanelHelper.EVENT_RESTAURANTS_LIST, null);
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps(MixpanelHelper.EVENT_RESTAURANTS_LIST);

        return view;
    }

    private void findViews(View view) {
        conteinerRl = view.findViewById(R.id.containerRl);
        familyLogo = view.findViewById(com.jalnetro.yummytummyblackpool.R.id.familyLogoIv);
        selectRestaurantLebel = view.findViewById(R.id.select_restaurant_list_title_tv);
        mIWaiterRestaurantsRecycleView = view.findViewById(R.id.restaurantsListView);
        // The RecyclerView needs a layout manager before the adapter set in buildRestaurantsList
        // can lay out rows.
        mIWaiterRestaurantsRecycleView.setLayoutManager(new LinearLayoutManager(getMainActivity()));
    }

    private void implementCustomization() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        AppCustomizationUtils.implementBackground(getContext(), appCustomizationBean, conteinerRl);
        AppCustomizationUtils.implementLogo(getContext(), appCustomizationBean, familyLogo);
        // The title text color follows the same customization bean as the background and logo.
        selectRestaurantLebel.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
    }

    public SelectRestaurantFragment() {
    }

    /**
     * The arguments Bundle is empty. The fragment reads nothing from it.
     */
    public static SelectRestaurantFragment newInstance() {
        SelectRestaurantFragment fragment = new SelectRestaurantFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void requestAllRestaurants() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        // observeOn moves the callbacks to the main thread, because they touch the progress bar
        // and the list views.
        subscriptions.add(NetworkService.getInstance(getApplication()).getRestaurantsById(getResources().getString(R.string.family_id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FamilyBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // isAdded guards getMainActivity and getString, which need an attached
                        // fragment.
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            checkApiCallError(getString(R.string.select_restaurant_getting_restaurant_list_error));
                        }
                    }

                    @Override
                    public void onNext(FamilyBean familyBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        // The request ends with the view, so this runs only while the screen is
                        // shown.
                        onRestaurantReceived(familyBean);
                    }
                }));
    }

    /**
     * Copies the family's delivery price mode into every restaurant, caches the list and name in
     * the application, then either opens the first restaurant or shows the list.
     */
    private void onRestaurantReceived(FamilyBean familyBean) {
        ArrayList<RestaurantBean> restaurants = familyBean.getRestaurants();
        for (int i = 0; i < restaurants.size(); i++) {
            restaurants.get(i).setDeliveryPriceModeId(familyBean.getDeliveryPriceModeId());
        }

        // Stored even when the list is empty.
        getApplication().setRestaurantList(restaurants);
        getApplication().setFamilyName(familyBean.getName());

        // With exactly one non-null restaurant, or in screen-grab mode, the list is skipped and
        // the first restaurant opens directly. With zero restaurants the screen is left as it is.
        if ((restaurants.size() == 1 && restaurants.get(0) != null) || Util.isScreenGrab() && !restaurants.isEmpty()) {
            goToNextFragment(restaurants.get(0));
        } else if (restaurants.size() > 1) {
            mRestaurants = restaurants;
            buildRestaurantsList(mRestaurants);
        }
    }

    /**
     * Unlike goToMenu, this neither checks isAdded nor tracks a selection event. It uses the same
     * fragment index 1.
     */
    private void goToNextFragment(RestaurantBean bean) {
        getApplication().setRestaurantBean(bean);
        getMainActivity().selectFragment(1);
    }

    private void clearMenu() {
        getApplication().setRestaurantMenu(null);
    }

    /**
     * Returns silently when the fragment is detached or no restaurant is given, so a late dialog
     * tap after leaving the screen does nothing.
     */
    private void goToMenu(RestaurantBean currentRestaurant) {
        if (!isAdded() || currentRestaurant == null) {
            return;
        }
        MixpanelHelper.getInstance(getActivity()).trackRestaurantSelectedEvent(currentRestaurant);
        getApplication().setRestaurantBean(currentRestaurant);
        getMainActivity().selectFragment(1);
    }

    // The list is expected to be sorted by distance, so only the first entry is checked
    private RestaurantBean getNearestRestaurant(ArrayList<RestaurantBean> restaurants, int maxMetersDistanceToShow) {
        // A negative distance means no distance was set, so nothing is returned. distanceToUser is
        // in km: with a limit of 500 m, 0.499 km returns the first entry and 0.5 km returns null.
        if (restaurants.size() > 0) {
            if (restaurants.get(0).getDistanceToUser() >= 0 && restaurants.get(0).getDistanceToUser() * 1000 < maxMetersDistanceToShow) {
                return restaurants.get(0);
            }
        }
        return null;
    }

    /**
     * getLocation only starts an asynchronous request, so the result reflects whatever an earlier
     * success callback stored. On the first call, before any callback has run, it returns false
     * and the list is sorted by availability. The later callback re-sorts it through
     * updateRestaurantList.
     */
    private boolean isLocationAccepted() {
        if (mFusedLocationClient == null) {
            initFusedLocationProvider();
        }
        getLocation();
        return mLocation != null;
    }

    /**
     * On failure the stack trace is printed and the client stays null. isLocationAccepted tries
     * again the next time it runs.
     */
    private void initFusedLocationProvider() {
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getMainActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without fine-location permission, this asks for it and returns. The answer arrives in
     * onRequestPermissionsResult, which calls this method again.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(getMainActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getMainActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Only the first non-null fix is used, so the list is re-sorted once
                            // per fragment instance.
                            if (location != null && mLocation == null) {
                                mLocation = location;
                                updateRestaurantList(mRestaurants, mLocation);
                            }
                        }
                    })
                    .addOnFailureListener(getMainActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mLocation = null;
                        }
                    });
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // Exactly one permission was requested, so a grant is expected as a single result.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
                // mLocation may still be null at this point, because getLocation has only just
                // started the request. In that case updateRestaurantList returns at once and the
                // success callback does the re-sort.
                updateRestaurantList(mRestaurants, mLocation);
            } else {
                mLocation = null;
            }
        }
    }

    /**
     * An empty list returns before any adapter is created, so the RecyclerView keeps no adapter.
     */
    private void buildRestaurantsList(ArrayList<RestaurantBean> restaurants) {
        if (restaurants.isEmpty()) {
            return;
        }

        // With a location, distances are filled in before sorting by distance. That ordering is
        // what getNearestRestaurant relies on when it checks only the first entry.
        if (isLocationAccepted()) {
            RestaurantUtils.setDistanceToRestaurantList(restaurants, mLocation);
            RestaurantUtils.sortRestaurantsByDistance(restaurants, getMainActivity());
        } else {
            RestaurantUtils.sortRestaurantsByAvailable(restaurants, getMainActivity());
        }

        mRestaurantsListAdapter = new RestaurantsListAdapter(getMainActivity(), R.layout.select_restaurants_list_row_layout, restaurants, this);
        mIWaiterRestaurantsRecycleView.setAdapter(mRestaurantsListAdapter);
        mIWaiterRestaurantsRecycleView.setEnabled(true);

        if (!isNearstRestaurantDialogShown) {
            showNearestRestaurantMessage(restaurants);
        }

        // Stores the list in its sorted order.
        getApplication().setRestaurantList(restaurants);
    }

    /**
     * A null location changes nothing. Otherwise distances are recomputed, the list is re-sorted
     * in place, and the adapter is refreshed if it has been built.
     */
    private void updateRestaurantList(ArrayList<RestaurantBean> restaurants, Location userLocation) {
        if (userLocation == null) {
            return;
        }
        RestaurantUtils.setDistanceToRestaurantList(restaurants, userLocation);
        RestaurantUtils.sortRestaurantsByDistance(restaurants, getMainActivity());
        if (mRestaurantsListAdapter != null) {
            mRestaurantsListAdapter.updateList(restaurants);
        }
    }

    private void showNearestRestaurantMessage(ArrayList<RestaurantBean> restaurants) {
        IWLogs.e(TAG, "mRestaurantsListAdapter built");

        // The limit is 500 m. Without a location, distances stay as the restaurant data holds
        // them, and getNearestRestaurant skips any negative value.
        mNearestRestaurant = getNearestRestaurant(restaurants, 500);

        // The prompt needs at least two restaurants, and it is skipped in reorder mode, where a
        // row tap leads to the orders screen instead of the menu.
        if (mNearestRestaurant != null && !isNearstRestaurantDialogShown && restaurants.size() > 1
                && !getApplication().isReorderBtnClicked()) {
            showRestaurantConfirmMessage(mNearestRestaurant);
        }
    }

    private void showRestaurantConfirmMessage(final RestaurantBean nearestRestaurant) {
        // For example, a restaurant named "Central" gives the localized question text followed by
        // "Central ?".
        String message = getString(R.string.select_restaurant_are_you_located) + nearestRestaurant.getName() + " ?";
        isNearstRestaurantDialogShown = true;
        // "Yes" opens the menu for the proposed restaurant. "No" closes the dialog and leaves the
        // list in place.
        Util.showDialog(null, message, getMainActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goToMenu(nearestRestaurant);
            }
        }, getString(R.string.dialog_btn_yes_cap), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }, getString(R.string.dialog_btn_no_cap));
    }

    @Override
    public void onBackButtonPressed() {
        if (isAdded()) {
            // Switches to fragment index 23, but only when attached, because getMainActivity needs
            // the host activity.
            getMainActivity().selectFragment(23);
        }
    }

    @Override
    public void onRestaurantSelectedListener(RestaurantBean bean) {
        if (bean != null) {
            // In reorder mode the tapped restaurant goes to the orders screen, with no menu
            // analytics event. Otherwise it goes to the menu.
            if (getApplication().isReorderBtnClicked()) {
                goToMyOrdersScreen(bean);
            } else {
                goToMenu(bean);
                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Enter menu", null);
            }
        }
    }

    /**
     * Stores the restaurant first, so the screen at index 3 can read it from the application.
     */
    private void goToMyOrdersScreen(RestaurantBean restaurantBean) {
        getApplication().setRestaurantBean(restaurantBean);
        getMainActivity().selectFragment(3);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("SelectRestaurant onDestroyView called");
    }
}
