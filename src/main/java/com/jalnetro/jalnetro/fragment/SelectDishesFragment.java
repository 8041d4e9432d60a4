/*
 * Shows a restaurant's menu as a list of expandable categories, with search, an opening-hours and
 * delivery banner, special-offer or discount messages and a basket summary. onCreateView binds the
 * views and takes the basket views from MainActivity, then downloadRestaurantMenu either reuses
 * the menu already held by the application or fetches it; once a menu exists,
 * initUIWithOnMenuReceived starts the offers, reorder and delivery-info requests and builds the
 * category adapter. originalMenuCategoryList is the master menu shared with the application: the
 * adapter always gets new copies of it, so search filtering and expand/collapse never replace the
 * master's item lists, and only visibility flags are written back by category id. Every network
 * call is added to subscriptions, and the adapter receives this fragment, so the public methods
 * below are open to it.
 */
package com.jalnetro.jalnetro.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.CategoryMenuRecycleViewAdapter;
import com.jalnetro.jalnetro.adapters.MenuItemRecycleViewAdapter;
import com.jalnetro.jalnetro.beans.DiscountMassageBean;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.requests.UserBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.ReorederBean;
import com.jalnetro.jalnetro.beans.response.RestaurantDeliveryInfoBean;
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.listeners.OnAddAddonToBasketListener;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnCategoryMenuPressed;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.PriceUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.RVEmptyObserver;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SelectDishesFragment extends BaseFragment implements OnBackButtonPressedListener {


    @BindView(R.id.restaurant_info_ll)
    ConstraintLayout mRestaurantInfoLl;
    /**
     * Not bound by ButterKnife: initBasketViews takes this, mTotalPrice, mBasketTopIv and
     * mBasketLayout from the activity, so all four stay null if the fragment was not added at that
     * moment.
     */
    TextView mNumberOfItems;
    TextView mTotalPrice;
    @BindView(R.id.select_dishes_shopping_basket)
    ImageButton mSelectDishesShoppingBasket;
    @BindView(R.id.search_menu_et)
    EditText searchItemEt;
    @BindView(R.id.select_dishes_clear_button)
    ImageButton clearSearchField;
    @BindView(R.id.working_hours_tv)
    CustomTextView workingHours;
    @BindView(R.id.working_hours_ll)
    RelativeLayout mWorkingHoursLl;
    @BindView(R.id.empty_view)
    LinearLayout mEmptyView;
    @BindView(R.id.reorder_btn)
    CustomButton mReorderBtn;
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.delivery_status_tv)
    CustomTextView mDeliveryStatusTv;
    @BindView(R.id.discount_special_offers_layout)
    FrameLayout mDiscountSpecialOffersLayout;
    @BindView(R.id.delivery_from_price_tv)
    CustomTextView mDeliveryFromPriceTv;
    @BindView(R.id.delivery_from_price_ll)
    RelativeLayout mDeliveryFromPriceRl;
    @BindView(R.id.expand_collapse_tv)
    CustomTextView mExpandCollapseTv;
    @BindView(R.id.rest_info_container)
    LinearLayout mRestInfoContainer;
    @BindView(R.id.allergen_expand_collapse_container)
    RelativeLayout allergenExpandCollapseContainer;
    @BindView(R.id.show_allergen_info_tv)
    CustomTextView showAllergensInfo;
    @BindView(R.id.bottom_shopping_basket_rl)
    FrameLayout mBottomShoppingBasketRl;
    @BindView(R.id.number_of_items_bottom)
    CustomTextView mNumberOfItemsBottom;
    @BindView(R.id.restaurant_menu_discount_message)
    LinearLayout mDiscountMassageLl;
    ImageButton mBasketTopIv;
    RelativeLayout mBasketLayout;
    @BindView(R.id.menu_categories_lv)
    RecyclerView mMenuCategoriesRv;
    @BindView(R.id.surface_view_select_dishes_fragment)
    View dividerView;

    /**
     * Bundle keys under which showAddonsPopUp passes the dish, its addon groups and the category
     * discount to SelectAddonDialogFragment.
     */
    public static final String ITEM_BEAN = "Item bean";
    public static final String ADDONS_LIST = "Addons list";
    public static final String CATEGORY_DISCOUNT = "Category Discount";

    /**
     * Reported to both analytics helpers in onCreateView, and used as the event name too.
     */
    public static final String SCREEN_NAME = "Menu";

    @BindView(R.id.discount_massage1)
    CustomTextView discountMassages1;
    @BindView(R.id.collection_status_tv)
    CustomTextView collectionStatusTv;
    @BindView(R.id.animate_container_ll)
    LinearLayout animateContainer;

    /**
     * Null until a menu has been shown; every method that touches it checks for null first.
     */
    private CategoryMenuRecycleViewAdapter categoryMenuAdapter;
    /**
     * Copy of the master menu handed to the adapter when the menu is first shown.
     */
    private ArrayList<MenuCategoryBean> mMenuCategoryBeanList;
    /**
     * Master menu, the same list object the application stores as its restaurant menu; searches,
     * copies, basket checks and expand/collapse flags all read or write it.
     */
    private ArrayList<MenuCategoryBean> originalMenuCategoryList;
    private View view;
    private RestaurantBean mRestaurantBean;
    private Context context;
    /**
     * True while the list is being dragged (scroll state 1), so that onScrolled only shows or
     * hides the info elements during other scroll states.
     */
    private boolean needLockScrollState = false;
    /**
     * Dish whose addon dialog was opened last; the dialog's listener adds this dish, not the one
     * it was opened with.
     */
    private MenuItemBean mMenuItem;
    /**
     * Becomes true only when a reorder response matches this restaurant; showShoppingBasketButton
     * uses it to bring the reorder button back once the basket is empty again.
     */
    private boolean mNeedShowReorderBtn = false;
    /**
     * Addon copies used only in screen-grab mode: sortAddons fills it anew with the addons of the
     * dish being added.
     */
    private ArrayList<MenuAddonBean> mScreenGrabAddons = new ArrayList<>();

    private static final String TAG = "SelectDishesFragment";

    /**
     * The argument bundle is empty; all data comes from the application object.
     */
    public static SelectDishesFragment newInstance() {
        final SelectDishesFragment fragment = new SelectDishesFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Focus is cleared first so the search field drops its cursor before the screen changes.
     */
    @Override
    public void onBackButtonPressed() {
        searchItemEt.clearFocus();
        goBackOrClose();
    }

    /**
     * With exactly one restaurant the app moves to screen 23 and keeps its data; otherwise the
     * application data is cleared and screen 0 is opened. If the list has one restaurant but the
     * fragment is not added, the else branch runs, so the data is cleared and no navigation
     * happens.
     */
    private void goBackOrClose() {
        if (getApplication().getRestaurantList().size() == 1 && isAdded()) {
            getMainActivity().selectFragment(23);
        } else {
            getMainActivity().clearAllDataFromApplication();
            if (isAdded()) {
                getMainActivity().selectFragment(0);
            }
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_MENU_ITEM;
    }

    /**
     * The order matters: subscriptions must exist before trySendGCMRegistrationID and
     * downloadRestaurantMenu add to it, views must be bound before any of them is touched,
     * initBasketViews must come before implementCustomisations, which tints the basket views it
     * fetches, and context must be set before downloadRestaurantMenu, which may build the adapter
     * at once.
     */
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        // A new CompositeSubscription for every created view; all requests below are added to it.
        subscriptions = new CompositeSubscription();
        IWLogs.d(TAG, "onCreateView called");
        view = inflater.inflate(R.layout.select_dishes_fragment_layout, container, false);
        // Binding has to happen before any @BindView field is used.
        unbinder = ButterKnife.bind(this, view);
        trySendGCMRegistrationID();
        mMenuCategoriesRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        getMainActivity().showToolbar();
        initReorderButton();
        // Fills the four unbound basket fields that implementCustomisations later tints.
        initBasketViews();
        changeDurationFoeNativeAnimation();
        mRestaurantBean = getApplication().getRestaurantBean();
        context = getMainActivity();

        mBottomShoppingBasketRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNewOrderFragment();
            }
        });

        initSearchItemViews();
        initAllergensInfoView();
        // Builds the menu UI right away when the application already holds a menu; otherwise this
        // happens later, in onMenuReceived.
        downloadRestaurantMenu(mRestaurantBean);
        implementCustomisations();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);

        AnalyticsHelper.getInstance(getContext()).logEvent(SCREEN_NAME, null);
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps(SCREEN_NAME);

        return view;
    }

    /**
     * Enlarges the first character of the allergen text by 15 percent, so the string resource
     * needs at least one character for the span from 0 to 1. The label is only made visible here
     * for German restaurants; otherwise it keeps the visibility set in the layout. Tapping it
     * opens screen 26.
     */
    private void initAllergensInfoView() {
        String allergenInfo = getString(R.string.allergie_info);
        final SpannableString allergenSS = new SpannableString(allergenInfo);
        final RelativeSizeSpan capitalize = new RelativeSizeSpan(1.15f);

        allergenSS.setSpan(capitalize, 0, 1, 0);

        showAllergensInfo.setText(allergenSS);

        if (RestaurantUtils.isGermanRestaurant(getApplication().getRestaurantBean())) {
            showAllergensInfo.setVisibility(View.VISIBLE);
        }

        showAllergensInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    getMainActivity().selectFragment(26);
                }
            }
        });
    }

    /**
     * Applies the app's colour scheme: drawable backgrounds are tinted with MULTIPLY, texts get
     * the text colour, and both basket icons get the custom basket image. It reads mBasketTopIv,
     * mNumberOfItems and mTotalPrice, so it relies on initBasketViews having filled them.
     */
    private void implementCustomisations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        int bannerColor = AppCustomizationUtils.getBannerColor(getContext(), appCustomizationBean);
        int textColor = AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean);
        int topCustomizationColor = AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean);
        mReorderBtn.getBackground().setColorFilter(topCustomizationColor, PorterDuff.Mode.MULTIPLY);
        mBottomShoppingBasketRl.getBackground().setColorFilter(topCustomizationColor, PorterDuff.Mode.MULTIPLY);
        mReorderBtn.setTextColor(textColor);
        discountMassages1.setTextColor(textColor);
        mSelectDishesShoppingBasket.setBackground(AppCustomizationUtils.getBasketImage(getContext(), appCustomizationBean));
        mNumberOfItemsBottom.setTextColor(textColor);
        mNumberOfItemsBottom.getBackground().setColorFilter(bannerColor, PorterDuff.Mode.MULTIPLY);
        mBasketTopIv.setImageDrawable(AppCustomizationUtils.getBasketImage(getContext(), appCustomizationBean));
        mNumberOfItems.getBackground().setColorFilter(bannerColor, PorterDuff.Mode.MULTIPLY);
        mNumberOfItems.setTextColor(textColor);
        mTotalPrice.setTextColor(textColor);
        showAllergensInfo.getBackground().setColorFilter(bannerColor, PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Takes the LayoutTransition the layout declares on animateContainer and sets every kind of
     * change to 300 ms with no start delay, so the info rows hide and reappear at once when
     * scrolling.
     */
    private void changeDurationFoeNativeAnimation() {
        final LayoutTransition transition = animateContainer.getLayoutTransition();
        transition.setDuration(300);
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
    }

    /**
     * Runs after the delivery-info request, on success or on error. The delivery row is hidden
     * first and shown again only by initDeliveryInfoViews; if the restaurant is not open today,
     * the hours are hidden and the general banner status goes into the collection text.
     */
    private void initRestaurantInfoViews() {
        RestaurantBean restaurantBean = getApplication().getRestaurantBean();
        mDeliveryFromPriceRl.setVisibility(View.GONE);
        if (restaurantBean != null) {
            if (RestaurantUtils.isOpenToday(restaurantBean, getMainActivity(), getCurrentTimeMils())) {
                initDeliveryInfoViews(restaurantBean);
                initTakeawayInfoViews(restaurantBean);
            } else {
                workingHours.setVisibility(View.GONE);
                final String status = RestaurantUtils.getInfoBannerStatus(restaurantBean, getMainActivity());
                collectionStatusTv.setText(status);
            }
        }
    }


    /**
     * Later texts overwrite earlier ones: the takeaway hours are set first, replaced by the
     * opening time when it opens later, and replaced again by the last-ordering countdown when
     * minutes is above zero. For example, with 15 minutes left, workingHours shows
     * closing_for_order filled with "15", whatever was written before. Restaurants without
     * takeaway have their whole hours row hidden.
     */
    private void initTakeawayInfoViews(@NotNull final RestaurantBean restaurantBean) {
        if (restaurantBean.isCanTakeaway()) {
            collectionStatusTv.setVisibility(View.GONE);
            if (RestaurantUtils.isOpenToday(restaurantBean, getMainActivity(), getCurrentTimeMils())) {
                workingHours.setText(RestaurantUtils.getTakeawayHours(restaurantBean));
                boolean isOpenLater = RestaurantUtils.checkIsTakeAwayOpenLater(restaurantBean, getMainActivity(), getCurrentTimeMils());
                if (isOpenLater) {
                    collectionStatusTv.setVisibility(View.VISIBLE);
                    collectionStatusTv.setText(getString(R.string.pre_order));
                    workingHours.setText(getString(R.string.we_open_at, Util.millisTimeToStr(restaurantBean.todayOpenHoursFromInMills())));
                }
                // Only a positive count shows the countdown here, while the delivery row also
                // shows zero.
                int minutes = RestaurantUtils.getTakeawayLastOrderingMinutes(getApplication(), restaurantBean);
                if (minutes > 0) {
                    workingHours.setText(getString(R.string.closing_for_order, String.valueOf(minutes)));
                }
            } else {
                collectionStatusTv.setVisibility(View.VISIBLE);
                collectionStatusTv.setText(RestaurantUtils.getInfoBannerStatus(restaurantBean, getMainActivity()));
                workingHours.setVisibility(View.GONE);
            }
        } else {
            mWorkingHoursLl.setVisibility(View.GONE);
        }
    }

    /**
     * Delivery messages are layered in order: the from-price text, then pre-order with the
     * delivery start time, then the last-ordering countdown, and finally closed_today, which
     * overrides the rest and hides the price when delivery is not available right now.
     */
    private void initDeliveryInfoViews(@NotNull RestaurantBean restaurantBean) {
        if (restaurantBean.isCanDelivery()) {
            mDeliveryFromPriceRl.setVisibility(View.VISIBLE);
            if (RestaurantUtils.isOpenToday(restaurantBean, getMainActivity(), getCurrentTimeMils())) {
                mDeliveryStatusTv.setVisibility(View.GONE);
                mDeliveryFromPriceTv.setText(getString(R.string.delivery_from_price, RestaurantUtils.getRestaurantDeliveryInfo(restaurantBean)));
                boolean isOpenLater = RestaurantUtils.checkIsDeliveryOpenLater(restaurantBean, getMainActivity(), getCurrentTimeMils());
                if (isOpenLater) {
                    mDeliveryStatusTv.setText(getString(R.string.pre_order));
                    mDeliveryStatusTv.setVisibility(View.VISIBLE);
                    mDeliveryFromPriceTv.setText(getString(R.string.delivery_from_hours, Util.millisTimeToStr(restaurantBean.getDeliveryTimeFromInt())));
                }
                int minutes = RestaurantUtils.getDeliveryLastOrderingMinutes(getApplication(), restaurantBean);
                // Zero minutes still shows, for example "0" in closing_for_order; the countdown is
                // left out when delivery and takeaway share the same last-ordering time.
                if (minutes >= 0) {
                    if (!RestaurantUtils.isDeliveryTakeawayLastOrderingTimesSame(getMainActivity(), restaurantBean)) {
                        mDeliveryStatusTv.setVisibility(View.VISIBLE);
                        mDeliveryStatusTv.setText(getString(R.string.closing_for_order, String.valueOf(minutes)));
                    }
                }
                if (!RestaurantUtils.isDeliveryAvailableNow(restaurantBean, getMainActivity(), getCurrentTimeMils())) {
                    mDeliveryStatusTv.setText(getString(R.string.closed_today));
                    mDeliveryStatusTv.setVisibility(View.VISIBLE);
                    mDeliveryFromPriceTv.setVisibility(View.GONE);
                }
            } else {
                mDeliveryFromPriceTv.setVisibility(View.GONE);
                mDeliveryStatusTv.setVisibility(View.VISIBLE);
                if (RestaurantUtils.isRestaurantOnVacation(restaurantBean)) {
                    mDeliveryStatusTv.setText(getString(R.string.closed));
                } else {
                    mDeliveryStatusTv.setText(getString(R.string.closed_today));
                }
            }
        } else {
            mDeliveryFromPriceRl.setVisibility(View.GONE);
        }
    }

    /**
     * The label is underlined and its text chosen from how many categories are open. A tap
     * compares the current label with collapse_all to decide the direction, changes the flags on a
     * copy of the adapter's list and swaps that copy in, so the adapter never edits its old list
     * in place. Only the expand direction is logged to analytics.
     */
    private void initExpandCollapseView() {
        mExpandCollapseTv.setVisibility(View.VISIBLE);
        mExpandCollapseTv.setPaintFlags(mExpandCollapseTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setupExpandCollapseText();

        mExpandCollapseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryMenuAdapter != null) {
                    ArrayList<MenuCategoryBean> categoryBeans = categoryMenuAdapter.getMenuCategoryList();
                    ArrayList<MenuCategoryBean> categoriesCopy = copyMenuCategoryBeans(categoryBeans);
                    String text = mExpandCollapseTv.getText().toString();

                    if (text.equals(getString(R.string.collapse_all))) {
                        // When the adapter shows the real list rather than search results,
                        // setupVisibilityToAllItems also copies the new flags onto the master
                        // list.
                        setupVisibilityToAllItems(categoriesCopy, false, categoryMenuAdapter.isRealList());
                        mExpandCollapseTv.setText(R.string.expand_all);
                        categoryMenuAdapter.swapData(categoriesCopy, categoryMenuAdapter.isRealList());
                    } else {
                        setupVisibilityToAllItems(categoriesCopy, true, categoryMenuAdapter.isRealList());
                        mExpandCollapseTv.setText(R.string.collapse_all);
                        categoryMenuAdapter.swapData(categoriesCopy, categoryMenuAdapter.isRealList());
                        AnalyticsHelper.getInstance(getContext()).logEvent(MixpanelHelper.EVENT_EXPAND_CATEGORIES, null);
                        MixpanelHelper.getInstance(getContext()).logEventWithoutProps(MixpanelHelper.EVENT_EXPAND_CATEGORIES);
                    }
                }
            }
        });
    }

    /**
     * Fragment.getString needs an attached context, hence the isAdded check.
     */
    private void setupExpandCollapseText() {
        if (isAdded()) {
            mExpandCollapseTv.setText(getExpandCollapseText());
        }
    }

    /**
     * Counts the expanded categories, adds one, and offers collapse when that exceeds half the
     * category count (integer division). For 5 categories with 2 expanded, 3 > 2 gives
     * collapse_all; for 4 with 1 expanded, 2 > 2 is false and gives expand_all. With no
     * categories, 1 > 0 gives collapse_all.
     */
    private String getExpandCollapseText() {
        String expand = getString(R.string.expand_all);
        String collapse = getString(R.string.collapse_all);
        ArrayList<MenuCategoryBean> categoryBeen = new ArrayList<>();
        if (categoryMenuAdapter != null) {
            categoryBeen.addAll(categoryMenuAdapter.getMenuCategoryList());
        }
        int sizeOfCategory = categoryBeen.size();
        int sizeOfExpandedItems = 0;
        for (int i = 0; i < sizeOfCategory; i++) {
            if (categoryBeen.get(i).isVisibleMenuItems()) {
                sizeOfExpandedItems++;
            }
        }
        sizeOfExpandedItems++;
        if (sizeOfExpandedItems > sizeOfCategory / 2) {
            return collapse;
        } else {
            return expand;
        }
    }

    /**
     * Wires the clear button, focus handling and live search on the search field. Saving is turned
     * off so the field does not bring back old text when the view is recreated, and the full menu
     * is shown at the start.
     */
    private void initSearchItemViews() {
        clearSearchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
                hideSearchKeyboard();
            }
        });
        searchItemEt.setTypeface(IWaiterFonts.get(getContext()).getRobotoRegular());
        searchItemEt.setSaveEnabled(false);
        searchItemEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (isAdded()) {
                    if (searchItemEt != null) {
                        searchItemEt.setCursorVisible(hasFocus);
                    }
                    // Focusing the field hides the restaurant info and the expand/collapse row to
                    // make room for results.
                    if (hasFocus) {
                        hideInfoElements();
                    }
                }
            }
        });
        searchItemEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Search runs on every edit. A newline typed by the keyboard is removed and the method
            // returns; changing the Editable calls this watcher again, so the cleaned text, for
            // example "soup" from "soup\n", is searched in that second call.
            @Override
            public void afterTextChanged(Editable s) {
                for (int i = s.length() - 1; i >= 0; i--) {
                    if (s.charAt(i) == '\n') {
                        s.delete(i, i + 1);
                        return;
                    }
                }
                final String search = s.toString();
                // Non-empty text filters in lowercase; empty text swaps in a new copy of the full
                // master menu, marked as the real list, and shows the info elements again.
                if (!search.isEmpty()) {
                    sendSearchEvent(search);
                    searchItemFromMenu(s.toString().toLowerCase());
                } else {
                    ArrayList<MenuCategoryBean> list = new ArrayList<>();
                    list.addAll(copyMenuCategoryBeans(originalMenuCategoryList));
                    if (categoryMenuAdapter != null) {
                        categoryMenuAdapter.swapData(list, true);
                    }
                    showInfoElements();
                    setupExpandCollapseText();
                }
            }
        });
    }

    /**
     * Only queries longer than three characters are logged: "pizz" is sent, "piz" is not.
     */
    private void sendSearchEvent(String search) {
        if (search.length() > 3) {
            AnalyticsHelper.getInstance(getContext()).logEvent("Search", "Action", "User tried to search item");
            MixpanelHelper.getInstance(getContext()).trackSearchEvent(search);
        }
    }

    /**
     * Clearing the text fires the text watcher with an empty string, which restores the full menu.
     */
    public void clearSearch() {
        searchItemEt.getText().clear();
    }

    public void hideSearchKeyboard() {
        Util.hideKeyboard(getApplication(), searchItemEt);
    }

    /**
     * The query is already lowercase. Each call filters a new copy of the whole master menu, not
     * the previous result, so deleting characters widens the results again. A category is kept
     * only when at least one item matches, and its item list is replaced by the matches: "soup" on
     * Starters with "Tomato soup" and "Salad" keeps Starters with only the soup. Results are all
     * expanded and marked as not real, so the master flags stay untouched.
     */
    private void searchItemFromMenu(String s) {
        if (categoryMenuAdapter != null) {
            ArrayList<MenuCategoryBean> list = new ArrayList<>();
            list.addAll(copyMenuCategoryBeans(originalMenuCategoryList));
            ArrayList<MenuCategoryBean> matchingCategories = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                MenuCategoryBean categoryBean = list.get(i);
                ArrayList<MenuItemBean> items = new ArrayList<>();
                items.addAll(categoryBean.getMenuItems());
                boolean isItemsContainQuery = checkThatItemsContainsSearchString(items, s);
                if (isItemsContainQuery) {
                    ArrayList<MenuItemBean> matchingItems = new ArrayList<>();
                    for (int j = 0; j < items.size(); j++) {
                        MenuItemBean bean = items.get(j);
                        if (doesItemContainsSearchString(s, bean)) {
                            matchingItems.add(bean);
                        }
                    }
                    categoryBean.setMenuItems(matchingItems);
                    matchingCategories.add(categoryBean);
                }
            }
            setupVisibilityToAllItems(matchingCategories, true, false);
            categoryMenuAdapter.swapData(matchingCategories, false);
            setupExpandCollapseText();
        }
    }

    /**
     * Builds new category and item objects for every entry so that setMenuItems and visibility
     * changes on the copies do not replace the master's lists. A null list gives an empty result,
     * and a category with null items gets an empty item list.
     */
    @NonNull
    private ArrayList<MenuCategoryBean> copyMenuCategoryBeans(ArrayList<MenuCategoryBean> originalList) {

        final ArrayList<MenuCategoryBean> copiedCategories = new ArrayList<>();
        if (originalList != null) {
            for (int i = 0; i < originalList.size(); i++) {
                MenuCategoryBean categoryBean = originalList.get(i);
                MenuCategoryBean categoryCopy = new MenuCategoryBean(categoryBean);
                ArrayList<MenuItemBean> menuItemsListNew = new ArrayList<>();
                if (categoryBean.getMenuItems() != null) {
                    for (int j = 0; j < categoryBean.getMenuItems().size(); j++) {
                        MenuItemBean result = new MenuItemBean(categoryBean.getMenuItems().get(j));
                        menuItemsListNew.add(result);
                    }
                }
                categoryCopy.setMenuItems(menuItemsListNew);
                copiedCategories.add(categoryCopy);
            }
        }
        return copiedCategories;
    }

    /**
     * Sets every category's flag to expand. With isRealList the flag is also copied by id onto the
     * matching master category, which requires originalMenuCategoryList to be non-null.
     */
    private void setupVisibilityToAllItems(ArrayList<MenuCategoryBean> searchList, boolean expand, boolean isRealList) {
        if (searchList != null) {
            for (int i = 0; i < searchList.size(); i++) {
                MenuCategoryBean menuCategoryBean = searchList.get(i);
                if (expand) {
                    menuCategoryBean.setVisibleMenuItems(true);
                } else {
                    menuCategoryBean.setVisibleMenuItems(false);
                }
                if (isRealList) {
                    for (int j = 0; j < originalMenuCategoryList.size(); j++) {
                        MenuCategoryBean originalItem = originalMenuCategoryList.get(j);
                        if (menuCategoryBean.getId() == originalItem.getId()) {
                            originalItem.setVisibleMenuItems(menuCategoryBean.isVisibleMenuItems());
                        }
                    }
                }
            }
        }
    }

    /**
     * True as soon as any item matches; searchItemFromMenu then collects the matches in a second
     * pass.
     */
    private boolean checkThatItemsContainsSearchString(ArrayList<MenuItemBean> items, String search) {
        for (int i = 0; i < items.size(); i++) {
            MenuItemBean bean = items.get(i);
            if (doesItemContainsSearchString(search, bean)) {
                return true;
            }
        }


        return false;
    }

    /**
     * Matches on the title, the description, or the title of the item's category, all lowercased,
     * so the search string must already be lowercase. A category-title match makes every item of
     * that category match: "drink" keeps all items of Drinks.
     */
    private boolean doesItemContainsSearchString(String search, MenuItemBean bean) {
        return bean.getTitle().toLowerCase().contains(search) || bean.getDescription().toLowerCase().contains(search) ||
                getCategoryNameById(bean.getRestaurantMenuCategoryId()).contains(search);
    }

    /**
     * Looks the category up in the master list by id; an unknown id gives an empty name, which
     * matches no non-empty query.
     */
    private String getCategoryNameById(long categoryId) {
        for (MenuCategoryBean category : originalMenuCategoryList) {
            if (category.getId() == categoryId) {
                return category.getTitle().toLowerCase();
            }
        }
        return "";
    }

    /**
     * Hidden from the start when login is required. Whether it shows at all is decided later by
     * trySendReorderRequest; a tap opens screen 3.
     */
    public void initReorderButton() {
        if (Util.isNeedLogin(getContext())) {
            mReorderBtn.setVisibility(View.GONE);
            mNeedShowReorderBtn = false;
        }
        mReorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    MixpanelHelper.getInstance(getContext()).trackReorderEvent();

                    AnalyticsHelper.getInstance(getContext()).logEvent("Reorder menu", "Action", "User onCategoryPressed re-order button");
                    getMainActivity().selectFragment(3);
                }
            }
        });
    }

    /**
     * Requires originalMenuCategoryList to be set. It starts the special-offer, reorder and
     * delivery-info requests, shows a copy of the master menu, sets the expand/collapse label, and
     * refreshes the basket views from the current order.
     */
    private void initUIWithOnMenuReceived() {
        gettingSpecialOffers();
        trySendReorderRequest();
        if (getApplication().getRestaurantBean() != null) {
            getRestaurantDeliveryInfo();
        }
        mMenuCategoryBeanList = copyMenuCategoryBeans(originalMenuCategoryList);
        showRestaurantMenu(mMenuCategoryBeanList);
        initExpandCollapseView();
        showButtons();
        mMenuCategoriesRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isAdded()) {
                    closeKeyboard();
                    searchItemEt.clearFocus();
                }
                // State 1 is dragging; the flag stops onScrolled from toggling the info elements
                // during a drag.
                needLockScrollState = newState == 1;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isAdded()) {
                    // Only movements of more than 10 pixels count: scrolling down hides the info
                    // elements, scrolling up shows them.
                    if (!needLockScrollState && dy > 10) {
                        hideInfoElements();
                    } else if (!needLockScrollState && dy < -10) {
                        showInfoElements();
                    }
                }
            }
        });
        // In screen-grab mode the adapter pre-selects dishes, and the basket views are refreshed
        // to show them.
        if (Util.isScreenGrab()) {
            categoryMenuAdapter.selectScreenGrabDishes();
            showShoppingBasketButton();
            showFullEmptyBasket();
        }
    }

    /**
     * Both outcomes hide the progress bar and rebuild the info banner; on error the banner uses
     * whatever delivery info the restaurant bean already held.
     */
    private void getRestaurantDeliveryInfo() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        subscriptions.add(NetworkService.getInstance(getMainActivity())
                .getRestaurantDeliveryInfo(getApplication().getRestaurantBean().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RestaurantDeliveryInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        initRestaurantInfoViews();
                    }

                    @Override
                    public void onNext(RestaurantDeliveryInfoBean restaurantInfoBean) {
                        onRestaurantDeliveryInfoReceived(restaurantInfoBean);
                    }
                }));
    }

    /**
     * Stores the info on the application's restaurant bean, which initRestaurantInfoViews then
     * passes to RestaurantUtils.
     */
    private void onRestaurantDeliveryInfoReceived(RestaurantDeliveryInfoBean restaurantInfoBean) {
        if (getApplication().getRestaurantBean() != null) {
            getApplication().getRestaurantBean().setRestaurantDeliveryInfoBean(restaurantInfoBean);
        }
        initRestaurantInfoViews();
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
    }

    /**
     * Called on search clear and on upward scrolls past the threshold.
     */
    private void showInfoElements() {
        showInfoContainer();
        showExpandCollapse();
    }

    private void hideInfoElements() {
        hideInfoContainer();
        hideExpandCollapse();
    }

    /**
     * The checks keep repeated scroll events from setting a visibility that is already in place.
     */
    private void showInfoContainer() {
        if (mRestInfoContainer.getVisibility() != View.VISIBLE) {
            mRestInfoContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideInfoContainer() {
        if (mRestInfoContainer.getVisibility() == View.VISIBLE) {
            mRestInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The row is only restored from GONE; any other hidden state is left as it is.
     */
    private void showExpandCollapse() {
        if (allergenExpandCollapseContainer.getVisibility() == View.GONE) {
            allergenExpandCollapseContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideExpandCollapse() {
        if (allergenExpandCollapseContainer.getVisibility() == View.VISIBLE) {
            allergenExpandCollapseContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The banner is coloured before the request; on error it is hidden, and on success the offers
     * decide its text.
     */
    private void gettingSpecialOffers() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        int bannerColor = AppCustomizationUtils.getBannerColor(getContext(), appCustomizationBean);
        mDiscountMassageLl.setBackgroundColor(bannerColor);
        subscriptions.add(NetworkService.getInstance(getApplication()).getSpecialOffers(getRestaurantId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<SpecialOffer>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            mDiscountMassageLl.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(ArrayList<SpecialOffer> specialOffers) {
                        onSpecialOffersReceived(specialOffers);
                    }
                }));
    }

    /**
     * Stores the offers on the application's restaurant bean and on the fragment's own reference,
     * then picks between offer and discount texts.
     */
    private void onSpecialOffersReceived(ArrayList<SpecialOffer> specialOfferBeans) {
        if (getApplication().getRestaurantBean() != null && isAdded()) {
            getApplication().getRestaurantBean().setSpecialOffers(specialOfferBeans);
            if (mRestaurantBean != null) {
                mRestaurantBean.setSpecialOffers(specialOfferBeans);
            }
        }
        initSpecialOfferOrDiscountMessage();
    }

    /**
     * Narrows the bean's long id to int. If there is no application object, the family_id string
     * resource is parsed instead.
     */
    private int getRestaurantId() {
        if (getApplication() != null) {
            return (int) getApplication().getRestaurantBean().getId();
        } else {
            return Integer.parseInt(getString(R.string.family_id));
        }
    }

    private void showButtons() {
        showShoppingBasketButton();
        showFullEmptyBasket();

    }

    /**
     * Opens the order screen (5) only with at least one dish in the basket, and asks the
     * application to show the overview screen.
     */
    private void goToNewOrderFragment() {
        if (isAdded() && !isItemsListEmpty()) {
            getMainActivity().selectFragment(5);
            getApplication().setNeedShowOverviewScreen(true);
        }
    }

    /**
     * The adapter receives the activity context, this fragment, the list and a callback that
     * refreshes the expand/collapse label whenever a category is tapped. The empty-view observer
     * gets the list and mEmptyView, and it is registered before the adapter is attached.
     */
    private void showRestaurantMenu(ArrayList<MenuCategoryBean> list) {
        categoryMenuAdapter = new CategoryMenuRecycleViewAdapter(context, this, list, new OnCategoryMenuPressed() {
            @Override
            public void onCategoryPressed() {
                setupExpandCollapseText();
            }
        });
        RVEmptyObserver observer = new RVEmptyObserver(mMenuCategoriesRv, mEmptyView);
        categoryMenuAdapter.registerAdapterDataObserver(observer);
        mMenuCategoriesRv.setAdapter(categoryMenuAdapter);
    }


    /**
     * The basket with the price sits in the activity's toolbar, outside this fragment's layout; it
     * is made visible here, and taps on it or on the price go to clickToBasket.
     */
    private void initBasketViews() {
        if (isAdded()) {
            mBasketLayout = getMainActivity().getBasketWithPriceRl();
            mBasketLayout.setVisibility(View.VISIBLE);
            mBasketTopIv = getMainActivity().getBasketIv();
            mNumberOfItems = getMainActivity().getNumberOfItems();
            mTotalPrice = getMainActivity().getTotalPrice();
            getMainActivity().getBasketWithPriceRl().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickToBasket();
                }
            });
            mTotalPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickToBasket();
                }
            });
        }
    }

    /**
     * An empty basket shows a short message instead of navigating.
     */
    private void clickToBasket() {
        if (isAdded()) {
            if (!isItemsListEmpty()) {
                goToNewOrderFragment();
            } else {
                showSnackBarMessage(getString(R.string.select_dishes_fragment_empty_basket), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Special offers come before discount messages: these show only when the restaurant has no
     * offers.
     */
    private void initSpecialOfferOrDiscountMessage() {
        updateTotalPrice();
        mRestaurantBean = getApplication().getRestaurantBean();
        if (mRestaurantBean.getSpecialOffers() != null && !mRestaurantBean.getSpecialOffers().isEmpty()) {
            setupSpecialOffer();
        } else {
            setupDiscountMassages();
        }
    }

    /**
     * Totals only the ordered dishes of the application's menu, with both flags true; if nothing
     * is ordered, the shown price stays as it was.
     */
    private void updateTotalPrice() {
        ArrayList<MenuCategoryBean> orderedMenu = PriceUtils.createOrderedMenu(getApplication().getRestaurantMenu());
        if (!orderedMenu.isEmpty()) {
            double total = PriceUtils.calculateTotalInCents(orderedMenu, true,
                    true);
            setTotalPrice(total);
        }
    }

    /**
     * Uses only the first offer. Its minimum amount is scaled by 100 to cents and compared with
     * the basket total computed with both flags false. With a minimum of 20 and a basket of 1250
     * cents, 2000 > 1250 shows "order for" with the missing 750 cents; with an empty basket it
     * shows "order over 20" plus the currency; at 2000 cents or more the banner is hidden.
     */
    public void setupSpecialOffer() {
        ArrayList<SpecialOffer> specialOfferArrayList = getApplication().getRestaurantBean().getSpecialOffers();
        if (getApplication().getRestaurantBean() != null && specialOfferArrayList != null && !specialOfferArrayList.isEmpty()) {
            if (mDiscountMassageLl != null) {
                SpecialOffer specialOffer = specialOfferArrayList.get(0);
                float oldTotalPrice = PriceUtils.calculateTotalInCents(PriceUtils.createOrderedMenu
                        (getApplication().getRestaurantMenu()), false, false);
                boolean isNotEmptyBasket = oldTotalPrice > 0;

                float amountCents = specialOffer.getMinimumAmount() * 100;
                boolean isAmountForSpecialOfferNotReachedOrEmptyBasket = amountCents > oldTotalPrice;
                if (isAmountForSpecialOfferNotReachedOrEmptyBasket) {
                    mDiscountMassageLl.setVisibility(View.VISIBLE);
                    String offer;
                    // The offer text is either free delivery or the discount percent followed by
                    // "% " and the off label.
                    if (specialOffer.getOfferTypeId() == Util.SPECIAL_OFFER_FREE_DELIVERY) {
                        offer = getString(R.string.select_dishes_free_delivery);
                    } else {
                        offer = String.valueOf(specialOffer.getDiscountPercent()) + "% " + getString(R.string.select_dishes_special_offer_off);
                    }
                    String message;

                    float missingAmountCents = amountCents - oldTotalPrice;
                    message = isNotEmptyBasket ? getString(R.string.select_dishes_order_for,
                            Util.priceInCentsToStringWithoutTrailingZeroes(missingAmountCents) + " " + mRestaurantBean.getCurrency(), offer)
                            : getString(R.string.select_dishes_order_over, specialOffer.getMinimumAmount() + " " + mRestaurantBean.getCurrency(), offer);
                    discountMassages1.setText(message);
                    updateTotalPrice();
                } else {
                    mDiscountMassageLl.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Appends each message to the existing text, separated by newlines: messages "A" and "B" give
     * "A\nB". The iterator has no previous element before the first one, so no newline is placed
     * in front of it.
     */
    private void setupDiscountMassages() {
        ArrayList<DiscountMassageBean> discountMassages = mRestaurantBean.getDiscountMassages();
        if (discountMassages != null && !discountMassages.isEmpty()) {
            mDiscountMassageLl.setVisibility(View.VISIBLE);
            final ListIterator<DiscountMassageBean> iter = discountMassages.listIterator();
            while (iter.hasNext()) {
                String massage = iter.hasPrevious() ? "\n" + iter.next().getDiscountMassage() : iter.next().getDiscountMassage();
                discountMassages1.append(massage);
            }
        } else {
            mDiscountMassageLl.setVisibility(View.GONE);
        }
    }

    /**
     * Each resume scrolls the menu back to the first category.
     */
    @Override
    public void onResume() {
        super.onResume();
        IWLogs.e(TAG, "onResume()");
        if (mMenuCategoriesRv != null) {
            mMenuCategoriesRv.scrollToPosition(0);
        }
    }

    /**
     * The bottom basket and the reorder button exclude each other: a non-empty basket hides
     * reorder, while an empty basket shows reorder only if allowed and clears the application's
     * additional order info.
     */
    public void showShoppingBasketButton() {
        if (mBottomShoppingBasketRl != null) {
            if (!isItemsListEmpty()) {
                mBottomShoppingBasketRl.setVisibility(View.VISIBLE);
                mReorderBtn.setVisibility(View.GONE);
            } else {
                mBottomShoppingBasketRl.setVisibility(View.GONE);
                if (mNeedShowReorderBtn) {
                    mReorderBtn.setVisibility(View.VISIBLE);
                }
                getApplication().setAdditionalInfo(null);
            }
        }
    }

    /**
     * Refreshes the toolbar basket from the ordered dishes. With items in it: the item count
     * badges are filled, the top badge is hidden, and then the basket icon tilts 0 to 30 degrees
     * in 100 ms, the basket layout slides to translationX 0 in 200 ms, the price and badge appear,
     * and the icon tilts back in 100 ms. Each step checks isAdded because the fragment may detach
     * during the animation.
     */
    public void showFullEmptyBasket() {
        if (isAdded()) {
            if (mBasketTopIv != null) {

                if (!isItemsListEmpty()) {
                    ArrayList<MenuCategoryBean> orderedMenu = PriceUtils.createOrderedMenu(getApplication().getRestaurantMenu());

                    mNumberOfItems.setText(String.valueOf(calculateTotalItems(orderedMenu)));
                    mNumberOfItemsBottom.setText(String.valueOf(calculateTotalItems(orderedMenu)));
                    mNumberOfItems.setVisibility(View.GONE);
                    double total = PriceUtils.calculateTotalInCents(orderedMenu, true,
                            true);
                    setTotalPrice(total);

                    ObjectAnimator anim = ObjectAnimator.ofFloat(mBasketTopIv, "rotation", 0f, 30f);
                    anim.setDuration(100);
                    anim.start();
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (isAdded()) {
                                mTotalPrice.measure(0, 0);
                                ObjectAnimator slideLeft = ObjectAnimator.ofFloat(mBasketLayout, "translationX", 0);
                                slideLeft.setDuration(200);
                                slideLeft.start();
                                slideLeft.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        if (isAdded()) {
                                            mTotalPrice.setVisibility(View.VISIBLE);
                                            mNumberOfItems.setVisibility(View.VISIBLE);
                                            ObjectAnimator anim = ObjectAnimator.ofFloat(mBasketTopIv, "rotation", 30f, 0f);
                                            anim.setDuration(100);
                                            anim.start();
                                        }
                                    }
                                });
                            }
                        }
                    });

                } else {
                    // Empty basket: the price is cleared and the layout slides to 0 over 400 ms;
                    // the clearing is repeated when the slide ends.
                    mTotalPrice.setText("");
                    mNumberOfItems.setVisibility(View.GONE);

                    ObjectAnimator slideLeft = ObjectAnimator.ofFloat(mBasketLayout, "translationX", 0);
                    slideLeft.setDuration(400);
                    slideLeft.start();
                    slideLeft.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (isAdded()) {
                                mTotalPrice.setText("");
                                mNumberOfItems.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Scans the master menu for any item with positive quantity; a null menu counts as empty.
     * Unlike calculateTotalItems, it does not look at isOrdered.
     */
    public boolean isItemsListEmpty() {
        if (originalMenuCategoryList == null) {
            return true;
        }
        for (MenuCategoryBean category : originalMenuCategoryList) {
            ArrayList<MenuItemBean> items = category.getMenuItems();
            for (MenuItemBean item : items) {
                if (item.getQuantity() > 0) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Rebinds every row, for callers that changed the menu beans directly.
     */
    public void notifyAdapter() {
        if (categoryMenuAdapter != null) {
            categoryMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The price arrives in cents; it is turned into a price string, parsed back into a Double and
     * formatted for display.
     */
    private void setTotalPrice(double price) {
        mTotalPrice.setText(Util.getFormattedPrice(Double.valueOf(Util.priceInCentsToString(price))));
    }

    /**
     * Adds up the quantities of items that are marked ordered and have a positive quantity: two
     * items with 2 and 3 give 5.
     */
    private int calculateTotalItems(ArrayList<MenuCategoryBean> menu) {
        int totalItems = 0;
        for (MenuCategoryBean category : menu) {
            ArrayList<MenuItemBean> items = category.getMenuItems();
            for (MenuItemBean item : items) {
                if (item.isOrdered()) {
                    if (item.getQuantity() > 0) {
                        totalItems += item.getQuantity();
                    }
                }
            }
        }
        return totalItems;
    }

    /**
     * Relies on context being the AppCompatActivity set in onCreateView, whose application is an
     * IWaiterApplication.
     */
    public HashSet<Long> getOrderedIds() {
        return ((IWaiterApplication) ((AppCompatActivity) context).getApplication()).getOrderedIds();
    }

    /**
     * The order matters: the item is remembered for the dialog's callback, groups without items
     * are removed from the caller's list, and addon prices are set before that list is put into
     * the dialog's arguments. In screen-grab mode the dish is also added at once, with the first
     * addon of each sorted group, and the demo counter goes up.
     */
    public void showAddonsSelectionDialog(final MenuItemRecycleViewAdapter adapter, MenuItemBean item,
                                          ArrayList<MenuAddonBean> addon, int categoryDiscount) {
        hideSearchKeyboard();
        mMenuItem = item;
        deleteEmptyAddonBean(addon);
        updatePriceByMenuItem(addon, mMenuItem);
        showAddonsPopUp(adapter, item, addon, categoryDiscount);
        if (Util.isScreenGrab()) {
            sortAddons(addon);
            prePickAllFirstAddons(mScreenGrabAddons);
            adapter.addMenuItemToOrder(mMenuItem, getSelectedAddons(mScreenGrabAddons));
            DemoUtils.SELECTED_DISHES_NUMBER++;
        }
    }

    /**
     * Removal goes through the iterator so the list can shrink while it is being walked.
     */
    private void deleteEmptyAddonBean(ArrayList<MenuAddonBean> addon) {
        for (Iterator<MenuAddonBean> iterator = addon.iterator(); iterator.hasNext(); ) {
            final MenuAddonBean bean = iterator.next();
            final ArrayList<MenuAddonBean.MenuAddonItem> addonItems = bean.getMenuAddonItems();
            if (addonItems == null || addonItems.isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * Marks the first item of every non-empty group as chosen.
     */
    private void prePickAllFirstAddons(ArrayList<MenuAddonBean> addonGroups) {
        for (int i = 0; i < addonGroups.size(); i++) {
            ArrayList<MenuAddonBean.MenuAddonItem> addons = addonGroups.get(i).getMenuAddonItems();
            if (addons.size() > 0) {
                addons.get(0).setChoosed(true);
            }
        }
    }

    /**
     * Each chosen item is copied before its price is rewritten, so the rewrite lands on the copy
     * and the group's item keeps its price.
     */
    private ArrayList<MenuAddonBean.MenuAddonItem> getSelectedAddons(ArrayList<MenuAddonBean> addons) {
        ArrayList<MenuAddonBean.MenuAddonItem> selectedAddons = new ArrayList<>();
        for (MenuAddonBean addonBean : addons) {
            for (MenuAddonBean.MenuAddonItem item : addonBean.getMenuAddonItems()) {
                if (item.isChoosed()) {
                    MenuAddonBean.MenuAddonItem copy = item.copy();
                    selectedAddons.add(copy);
                    copy.setPrice(copy.getPrice(-1));
                }
            }
        }
        return selectedAddons;
    }


    /**
     * Replaces the previous contents with copies of this dish's groups and sorts them by
     * MenuAddonBean's own ordering, leaving the caller's list in its order.
     */
    private void sortAddons(ArrayList<MenuAddonBean> addon) {
        mScreenGrabAddons.clear();
        for (int i = 0; i < addon.size(); i++) {
            MenuAddonBean addonBean = new MenuAddonBean(addon.get(i));
            mScreenGrabAddons.add(addonBean);
        }
        Collections.sort(mScreenGrabAddons);
    }

    /**
     * Any earlier dialog with the same tag is removed in a transaction that is committed allowing
     * state loss; show then commits its own transaction under the same tag. The listener is set
     * after show, and its callback adds mMenuItem together with the chosen addons, ignoring a null
     * selection.
     */
    public void showAddonsPopUp(MenuItemRecycleViewAdapter adapter, final MenuItemBean item, final ArrayList<MenuAddonBean> addon,
                                int categoryDiscount) {
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Add-on choice");

        FragmentManager fm = getMainActivity().getSupportFragmentManager();
        SelectAddonDialogFragment fragment = new SelectAddonDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ITEM_BEAN, item);
        bundle.putSerializable(ADDONS_LIST, addon);
        bundle.putInt(CATEGORY_DISCOUNT, categoryDiscount);
        FragmentTransaction ft = Objects.requireNonNull(getFragmentManager()).beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("Addon dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        fragment.setArguments(bundle);

        fragment.show(fm, "Addon dialog");
        fragment.setOnAddAddonToBasketListener(new OnAddAddonToBasketListener() {
            @Override
            public void onAddItemAndAddonsToBasket(ArrayList<MenuAddonBean.MenuAddonItem> choosedAddons) {
                if (choosedAddons != null) {
                    adapter.addMenuItemToOrder(mMenuItem, choosedAddons);
                }
            }
        });
    }

    /**
     * In price-level-one groups each addon takes the dish price at index orderBy minus one:
     * orderBy 2 reads item.getPrice(1), and that index is stored as the addon's price position.
     * Addons in other groups get position -1. The addon items are changed in place.
     */
    private void updatePriceByMenuItem(List<MenuAddonBean> addons, MenuItemBean item) {
        for (final MenuAddonBean menuAddonBean : addons) {
            final List<MenuAddonBean.MenuAddonItem> addonItems = menuAddonBean.getMenuAddonItems();
            for (int i = 0; i < addonItems.size(); i++) {
                if (menuAddonBean.isPriceLevelOne()) {
                    int pricePosition = addonItems.get(i).getOrderBy() - 1;
                    addonItems.get(i).setPrice((float) item.getPrice(pricePosition));
                    addonItems.get(i).setPricePosition(pricePosition);
                } else {
                    addonItems.get(i).setPricePosition(-1);
                }
            }

        }
    }

    /**
     * Without a restaurant bean the menu is never loaded and the screen stays empty. A menu
     * already stored in the application is reused without a request; otherwise it is fetched while
     * the progress bar shows, and a failure hides the expand/collapse label and reports the menu
     * error.
     */
    private void downloadRestaurantMenu(RestaurantBean restaurantBean) {
        if (restaurantBean == null) {
            IWLogs.e(TAG, "Could not download menu. restaurant is null");
            return;
        }
        if (getMainActivity() == null) return;
        originalMenuCategoryList = getApplication().getRestaurantMenu();
        if (originalMenuCategoryList != null) {
            initUIWithOnMenuReceived();
        } else {
            if (isAdded()) {
                getMainActivity().showProgressBar();
            }
            subscriptions.add(NetworkService.getInstance(getContext()).getRestaurantMenu(restaurantBean.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<MenuCategoryBean>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isAdded()) {
                                getMainActivity().hideProgressBar();
                                mExpandCollapseTv.setVisibility(View.GONE);
                                checkApiCallError(getString(R.string.restaurant_main_menu_error_restaurant_menu));
                            }
                        }

                        @Override
                        public void onNext(ArrayList<MenuCategoryBean> menuCategoryBeans) {
                            onMenuReceived(menuCategoryBeans);
                        }
                    }));
        }
    }

    /**
     * Sends the stored FCM registration id only when a profile token exists and is not the literal
     * text null, an id is stored, and it has not been sent yet. Errors are ignored, so the next
     * created view tries again.
     */
    private void trySendGCMRegistrationID() {
        Settings settings = new Settings(getMainActivity());
        String prfileIWaiterToken = ProfileUtils.getProfileIWaiterToken(getActivity());
        if (!prfileIWaiterToken.equals("null") && !TextUtils.isEmpty(prfileIWaiterToken)
                && !TextUtils.isEmpty(settings.getFCMRegistrationID())
                && !settings.isFCMRegistrationIDSended()) {

            UserBean updateInfoRequest = new UserBean(settings.getFCMRegistrationID());
            subscriptions.add(NetworkService.getInstance(getContext()).updateUserInfo(updateInfoRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UpdateUserInfoResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(UpdateUserInfoResponse updateUserInfoResponse) {
                            onUpdateUserInfoFinished(updateUserInfoResponse);
                        }
                    }));
        }
    }

    /**
     * The button is hidden and the flag reset before the request, so a failed or skipped request
     * leaves it hidden. Only logged-in users who are not ordering as guests are checked; the
     * button shows when the basket is empty, some earlier order is from this restaurant, and the
     * restaurant is open now.
     */
    private void trySendReorderRequest() {
        mReorderBtn.setVisibility(View.GONE);
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        mNeedShowReorderBtn = false;

        if (!Util.isNeedLogin(getContext()) && !getApplication().isGuestWantsMakeOrder()) {
            subscriptions.add(NetworkService.getInstance(getContext()).getReorder(getString(R.string.family_id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<ReorederBean>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isAdded()) {
                                getMainActivity().hideProgressBar();
                            }
                            mReorderBtn.setVisibility(View.GONE);
                            mNeedShowReorderBtn = false;

                        }

                        @Override
                        public void onNext(ArrayList<ReorederBean> reorederBeen) {
                            for (int i = 0; i < reorederBeen.size(); i++) {
                                if (isItemsListEmpty() && reorederBeen.get(i).getRestaurantId() == getRestaurantId()
                                        && RestaurantUtils.isOpenNow(getApplication().getRestaurantBean(),
                                        getMainActivity())) {
                                    mReorderBtn.setVisibility(View.VISIBLE);
                                    mNeedShowReorderBtn = true;
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * The menu is reformatted before it becomes the master list, and it is stored in the
     * application so later views reuse it without a request; the pick-up hour and minute are reset
     * to -1. A null or empty response shows the menu error instead.
     */
    private void onMenuReceived(ArrayList<MenuCategoryBean> menuCategoryBeans) {
        if (getMainActivity() != null) {
            if (menuCategoryBeans != null && !menuCategoryBeans.isEmpty()) {
                mMenuCategoryBeanList = new ArrayList<>();
                originalMenuCategoryList = OrderUtils.reformatMenu(menuCategoryBeans);
                mMenuCategoryBeanList.addAll(copyMenuCategoryBeans(originalMenuCategoryList));

                getApplication().setRestaurantMenu(originalMenuCategoryList);
                getApplication().setPickUpHour(-1);
                getApplication().setPickUpMinute(-1);
                initUIWithOnMenuReceived();
            } else {
                showSnackBarMessage(getString(R.string.restaurant_main_menu_error_restaurant_menu), Toast.LENGTH_SHORT);
                getMainActivity().hideProgressBar();
            }
        }
    }

    /**
     * Only a successful result marks the id as sent, which stops later sends.
     */
    private void onUpdateUserInfoFinished(UpdateUserInfoResponse updateUserInfoResponse) {
        if (updateUserInfoResponse.isResultIsOK()) {
            new Settings(getMainActivity()).setFCMRegistrationIDSended(true);
        }
    }

    /**
     * Copies one category's expanded flag onto the master category with the same id, so the state
     * survives the next copy of the menu; null is ignored.
     */
    public void setupVisibilityForOriginalList(MenuCategoryBean originalCategoryBean) {
        if (originalCategoryBean != null) {
            for (int i = 0; i < originalMenuCategoryList.size(); i++) {
                MenuCategoryBean originalItem = originalMenuCategoryList.get(i);
                if (originalCategoryBean.getId() == originalItem.getId()) {
                    originalItem.setVisibleMenuItems(originalCategoryBean.isVisibleMenuItems());
                }
            }
        }
    }

    /**
     * Drops any promo code response held by the application.
     */
    public void clearPromoCode() {
        getApplication().setPromoCodeResponse(null);
    }

    /**
     * Releases the ButterKnife bindings; the bound view fields must not be used after this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
