/*
 * Acts as the Android application object and as a shared, in-memory store of ordering state that
 * every screen reaches through the static getInstance accessor. On startup, onCreate records the
 * instance and then sets up Firebase, Crashlytics through Fabric, and MobilePay. After that,
 * screens read and write the selected restaurant, its menu, the delivery or takeaway choice, the
 * pickup time, payment choices, promo data and assorted UI flags through plain getters and setters
 * with no checks. A value written by one screen is therefore seen by all others. Only
 * getDeliveryFee and getTotalOrderSumWithFees compute anything: they combine the stored fee with
 * the restaurant's offers and the current menu selection.
 */
package com.jalnetro.jalnetro.other;

import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;

import dk.danskebank.mobilepay.sdk.CaptureType;
import dk.danskebank.mobilepay.sdk.MobilePay;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Extending MultiDexApplication installs multidex support before onCreate runs, so classes in
 * secondary dex files load normally.
 */
public class IWaiterApplication extends MultiDexApplication {

    /**
     * Name under which the Firebase app is registered in initializeFireBase. Code that looks that
     * app up must pass the same name, because it is not the default Firebase app.
     */
    public static final String FIREBASE_OPTION = "Order YoYo";
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static IWaiterApplication mInstance;
    /**
     * Stays 0 until setTable is called.
     */
    private int mTable = 0;
    private boolean mWantDelivery;
    private boolean mWantTakeaway;
    /**
     * Hour and minute both start at -1 and keep that value until their setters are called.
     */
    private int mPickUpHour = -1;
    private int mPickUpMinute = -1;
    private String mDeliveryTelephone;
    private String mDeliveryAddress;
    private String mDeliveryPostcode;
    private double mTotalOrderSum;
    /**
     * The base fee as stored by setDeliveryFee; getDeliveryFee may report 0 instead when a
     * free-delivery rule applies.
     */
    private double deliveryFee;
    private int mPreviousFragmentId;
    private int mNextFragmentId;
    private boolean mFavouritesDishesSelected = false;
    private boolean mMyOrdersDishesSelected = false;
    private boolean mNeedShowPopUp = true;
    private boolean mCurrentTimeLessOpenTime = false;
    private boolean mShowRestInfoSolo = false;
    private boolean mIsBackNeed = false;
    private boolean mNextDayOrder;
    private boolean mNeedUpdate = false;
    private boolean mNeedForceUpdate = false;
    private boolean mNeedMakeUpdateRequest = true;
    private boolean mNeedShowDialogMissingItem;
    private boolean mNeedShowDialogMissingAddon;
    private boolean mUserPressChooseTimeButton;
    private boolean mUserPressAssapButton = true;
    private boolean mNeedShowOverviewScreen = true;

    private PromoCodeResponse promoCodeResponse;

    private RestaurantBean mRestaurantBean;
    private ArrayList<MenuCategoryBean> mOrderedMenu;
    private ArrayList<MenuCategoryBean> mRestaurantMenu;

    private PaymentMethod method; // cached selected payment method
    private ArrayList<PaymentMethod> paymentMethods; // cached payment methods

    private String paymentMethodToken;

    /**
     * Starts as an empty string, and getAdditionalInfo maps a later null back to "".
     */
    private String mAdditionalInfo = "";
    /**
     * Both restaurant lists are null until their setters run, so readers must handle null.
     */
    private ArrayList<RestaurantBean> mRestaurantList = null;
    private ArrayList<RestaurantBean> allFamilyRestaurants = null;

    /**
     * Both missing-item lists are created once and never reassigned, so their getters hand out the
     * same live list, which callers fill and clear in place.
     */
    private ArrayList<MenuItemBean> mMissingOrderedItem = new ArrayList<>();
    private ArrayList<MenuAddonBean.MenuAddonItem> mMissingOrderedAddons = new ArrayList<>();

    /**
     * Has no setter: callers add and remove ids directly on the set returned by getOrderedIds.
     */
    private HashSet<Long> mOrderedIds = new HashSet<>();

    private long specialOfferId;
    private String deliveryName;
    private boolean guestWantsMakeOrder;
    private String familyName = "";
    private boolean deleteProfileSelected;
    private boolean reorderBtnClicked;
    private UserAddressesBean userAddressesBean;

    private String deliveryAreasPostCode;

    private AppCustomizationBean appCustomizationBean;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the third-party setup so that getInstance already works for any code
        // reached during that setup.
        mInstance = this;
        initializeThirdPartyServices();
        // Logged after initializeThirdPartyServices, so Fabric with Crashlytics is already running
        // when this breadcrumb is written.
        Crashlytics.log("Application created");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The lifecycle overrides only add a Crashlytics breadcrumb after the superclass call;
        // they change no state.
        Crashlytics.log("Application onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Crashlytics.log("Application onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Crashlytics.log("Application onTrimMemory");
    }


    /**
     * Called once from onCreate; it starts Firebase, then Fabric, then MobilePay.
     */
    private void initializeThirdPartyServices() {
        initializeFireBase();
        initializeFabric();
        initializeMobilePayInstance();
    }

    private void initializeFireBase() {

        // Registers a named FirebaseApp built from explicit options instead of relying on default
        // configuration.
        FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                        .setProjectId("YOUR_FIREBASE_PROJECT_ID")
                        .setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
                        .setApiKey("YOUR_FIREBASE_API_KEY")
                        .build(),
                FIREBASE_OPTION);
    }

    private void initializeMobilePayInstance() {
        MobilePay.getInstance().init("YOUR_MOBILEPAY_MERCHANT_ID");
        // Sets the MobilePay SDK to the reserve capture type for payments started through it.
        MobilePay.getInstance().setCaptureType(CaptureType.RESERVE);
        // 10 * 60 gives a timeout of 600 seconds, that is ten minutes.
        MobilePay.getInstance().setTimeoutSeconds(10 * 60);
    }

    private void initializeFabric() {
        // Starts Fabric with the Crashlytics kit; every Crashlytics.log call in this class depends
        // on this having run.
        Fabric.with(this, new Crashlytics());
    }

    public PaymentMethod getMethod() {
        return method;
    }

    public void setMethod(PaymentMethod method) {
        this.method = method;
    }

    /**
     * Returns the stored list reference itself, or null if setPaymentMethods was never called.
     */
    public ArrayList<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public ArrayList<MenuCategoryBean> getOrderedMenu() {
        return mOrderedMenu;
    }

    public void setOrderedMenu(ArrayList<MenuCategoryBean> orderedMenu) {
        mOrderedMenu = orderedMenu;
    }

    public ArrayList<MenuCategoryBean> getRestaurantMenu() {
        return mRestaurantMenu;
    }

    public void setRestaurantMenu(ArrayList<MenuCategoryBean> restaurantMenu) {
        mRestaurantMenu = restaurantMenu;
    }

    /**
     * Resets the ordered state of every item in every category of mRestaurantMenu by calling
     * clearOrdered on each one. A null or empty menu returns at once, and mOrderedMenu is not
     * touched.
     */
    public void setZeroQuantityInMenu() {
        if (mRestaurantMenu == null || mRestaurantMenu.isEmpty()) {
            return;
        }

        for (MenuCategoryBean menuCategoryBean : mRestaurantMenu) {
            for (MenuItemBean menuItemBean : menuCategoryBean.getMenuItems()) {
                menuItemBean.clearOrdered();
            }
        }
    }

    /**
     * Accepts null. The log line uses the literal "NULL" when the bean or its name is missing, and
     * the bean is stored either way.
     */
    public void setRestaurantBean(RestaurantBean restaurantBean) {
        String restaurantName = restaurantBean != null && !TextUtils.isEmpty(restaurantBean.getName()) ?
                restaurantBean.getName() : "NULL";
        Crashlytics.log("RestaurantBean was setuped " + restaurantName);

        mRestaurantBean = restaurantBean;
    }

    public RestaurantBean getRestaurantBean() {
        return mRestaurantBean;
    }

    public int getPreviousFragmentId() {
        return mPreviousFragmentId;
    }

    public void setPreviousFragmentId(int fragmentId) {
        mPreviousFragmentId = fragmentId;
    }

    public String getAdditionalInfo() {
        // Returns "" rather than null, so callers can append or display the result without a null
        // check.
        return mAdditionalInfo == null ? "" : mAdditionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        mAdditionalInfo = additionalInfo;
    }

    public int getNextFragmentId() {
        return mNextFragmentId;
    }

    public void setNextFragmentId(int nextFragmentId) {
        mNextFragmentId = nextFragmentId;
    }

    public ArrayList<RestaurantBean> getRestaurantList() {
        return mRestaurantList;
    }

    public void setRestaurantList(ArrayList<RestaurantBean> restaurantList) {
        mRestaurantList = restaurantList;
    }

    /**
     * Returns the live set rather than a copy, so changes made through it are shared app-wide.
     */
    public HashSet<Long> getOrderedIds() {
        return mOrderedIds;
    }

    public double getTotalOrderSum() {
        return mTotalOrderSum;
    }

    public void setTotalOrderSum(double sum) {
        mTotalOrderSum = sum;
    }

    public int getPickUpHour() {
        return mPickUpHour;
    }

    public void setPickUpHour(int hour) {
        this.mPickUpHour = hour;
    }

    public int getPickUpMinute() {
        return mPickUpMinute;
    }

    public void setPickUpMinute(int minute) {
        this.mPickUpMinute = minute;
    }

    public boolean isWantDelivery() {
        return mWantDelivery;
    }

    public void setWantDelivery(boolean flag) {
        mWantDelivery = flag;
    }

    public boolean isWantTakeaway() {
        return mWantTakeaway;
    }

    public void setWantTakeaway(boolean flag) {
        mWantTakeaway = flag;
    }

    public int getTable() {
        return mTable;
    }

    public void setTable(int table) {
        mTable = table;
    }

    public String getDeliveryTelephone() {
        return mDeliveryTelephone;
    }

    public void setDeliveryTelephone(String deliveryTelephone) {
        mDeliveryTelephone = deliveryTelephone;
    }

    public String getDeliveryAddress() {
        return mDeliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        mDeliveryAddress = deliveryAddress;
    }

    public String getDeliveryPostcode() {
        return mDeliveryPostcode;
    }

    public void setDeliveryPostcode(String deliveryPostcode) {
        mDeliveryPostcode = deliveryPostcode;
    }

    public boolean isFavouritesDishesSelected() {
        return mFavouritesDishesSelected;
    }

    public void setMyFavouritesDishesSelected(boolean myFavouritesDishesSelected) {
        mFavouritesDishesSelected = myFavouritesDishesSelected;
    }

    public boolean isMyOrdersDishesSelected() {
        return mMyOrdersDishesSelected;
    }

    public void setMyOrdersDishesSelected(boolean myOrdersDishesSelected) {
        mMyOrdersDishesSelected = myOrdersDishesSelected;
    }

    /**
     * Adds the result of getDeliveryFee only when delivery is chosen. For example, a stored total
     * of 100 with delivery and a fee of 25 gives 125, while takeaway gives 100.
     */
    public double getTotalOrderSumWithFees() {
        double result = 0;
        if (isWantDelivery())
            result = getDeliveryFee() + getTotalOrderSum();
        else
            result = getTotalOrderSum();

        return result;
    }

    /**
     * Chooses between 0 and the stored deliveryFee. With no restaurant set it returns the stored
     * fee. Otherwise a free-delivery special offer decides the result, and without one the
     * restaurant's own free delivery threshold decides it.
     */
    public double getDeliveryFee() {
        if (mRestaurantBean != null) {
            // Only the first special offer in the list is considered; a null or empty list counts
            // as no offer.
            SpecialOffer specialOffer = mRestaurantBean.getSpecialOffers() != null
                    && !mRestaurantBean.getSpecialOffers().isEmpty() ?
                    mRestaurantBean.getSpecialOffers().get(0) : null;

            // The subtotal is rebuilt from the current restaurant menu on every call rather than
            // read from mOrderedMenu or mTotalOrderSum. Thresholds below are multiplied by 100
            // before being compared with it.
            double totalCart = PriceUtils.calculateSubTotalSumCents(
                    PriceUtils.createOrderedMenu(getRestaurantMenu())
            );
            float freeDeliveryAmount = mRestaurantBean.getFreeDeliveryAmount();

            // Free delivery offer: no fee once the subtotal reaches the offer's minimum amount,
            // the restaurant's own free delivery amount is ignored then
            if (specialOffer != null &&
                    specialOffer.getOfferTypeId() == Util.SPECIAL_OFFER_FREE_DELIVERY) {
                // For example, a minimum amount of 15.0 becomes 1500.0; a totalCart of 1500
                // returns 0, while 1499 returns the stored fee.
                if (specialOffer.getMinimumAmount() * 100.0F <= totalCart) {
                    return 0;
                } else {
                    return deliveryFee;
                }
            } else {
                // A freeDeliveryAmount of 0 or less turns this rule off. With 200.0, the cart must
                // reach 20000 to make delivery free.
                if (freeDeliveryAmount > 0 && totalCart >= freeDeliveryAmount * 100.0F) {
                    // Restaurant offers free delivery if totalCart >= freeDeliveryAmount
                    return 0;
                } else {
                    return deliveryFee;
                }
            }
        } else {
            // Without a restaurant no offer or threshold can apply, so the stored fee is returned
            // unchanged.
            return deliveryFee;
        }
    }

    public void setDeliveryFee(double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public boolean isBackNeed() {
        return mIsBackNeed;
    }

    public void setIsBackNeed(boolean needBackAction) {
        this.mIsBackNeed = needBackAction;

    }

    public void setNextDayOrder(boolean nextDayOrder) {
        this.mNextDayOrder = nextDayOrder;
    }

    /**
     * Static, so it can be called from anywhere; it returns null until onCreate has run.
     */
    public static IWaiterApplication getInstance() {
        return mInstance;
    }

    public void setNeedShowPopUp(boolean flag) {
        this.mNeedShowPopUp = flag;
    }

    public boolean isCurrentTimeLessOpenTime() {
        return mCurrentTimeLessOpenTime;
    }

    public boolean isShowRestInfoSolo() {
        return mShowRestInfoSolo;
    }

    public void setShowRestInfoSolo(boolean flag) {
        this.mShowRestInfoSolo = flag;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.mNeedUpdate = needUpdate;
    }

    public boolean isNeedForceUpdate() {
        return mNeedForceUpdate;
    }

    public void setNeedForceUpdate(boolean needForceUpdate) {
        this.mNeedForceUpdate = needForceUpdate;
    }

    public boolean isNeedMakeUpdateRequest() {
        return mNeedMakeUpdateRequest;
    }

    public void setNeedMakeUpdateRequest(boolean needMakeUpdateRequest) {
        this.mNeedMakeUpdateRequest = needMakeUpdateRequest;
    }

    public boolean isNeedShowDialogMissingItem() {
        return mNeedShowDialogMissingItem;
    }

    public void setNeedShowDialogMissingItem(boolean needShowDialogMissingItem) {
        this.mNeedShowDialogMissingItem = needShowDialogMissingItem;
    }

    public boolean isNeedShowDialogMissingAddon() {
        return mNeedShowDialogMissingAddon;
    }

    public void setNeedShowDialogMissingAddon(boolean needShowDialogMissingAddon) {
        this.mNeedShowDialogMissingAddon = needShowDialogMissingAddon;
    }

    /**
     * Returns the list created at construction, never null, so callers may iterate or add to it
     * directly.
     */
    public ArrayList<MenuItemBean> getMissingOrderedItem() {
        return this.mMissingOrderedItem;
    }

    public ArrayList<MenuAddonBean.MenuAddonItem> getMissingOrderedAddons() {
        return this.mMissingOrderedAddons;
    }

    public boolean isUserPressChooseTimeButton() {
        return mUserPressChooseTimeButton;
    }

    public void setUserPressChooseTimeButton(boolean userPressChooseTimeButton) {
        this.mUserPressChooseTimeButton = userPressChooseTimeButton;
    }

    public boolean isUserPressAssapButton() {
        return mUserPressAssapButton;
    }

    public void setUserPressAssapButton(boolean userPressAssapButton) {
        this.mUserPressAssapButton = userPressAssapButton;
    }

    public boolean isNeedShowOverviewScreen() {
        return mNeedShowOverviewScreen;
    }

    public void setNeedShowOverviewScreen(boolean needShowOverviewScreen) {
        this.mNeedShowOverviewScreen = needShowOverviewScreen;
    }

    public PromoCodeResponse getPromoCodeResponse() {
        return promoCodeResponse;
    }

    public void setPromoCodeResponse(PromoCodeResponse promoCodeResponse) {
        this.promoCodeResponse = promoCodeResponse;
    }

    public String getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public void setPaymentMethodToken(String paymentMethodToken) {
        this.paymentMethodToken = paymentMethodToken;
    }

    public long getSpecialOfferId() {
        return specialOfferId;
    }

    public void setSpecialOfferId(long specialOfferId) {
        this.specialOfferId = specialOfferId;
    }

    public String getDeliveryAreasPostCode() {
        return deliveryAreasPostCode;
    }

    public void setDeliveryAreasPostCode(String deliveryAreasPostCode) {
        this.deliveryAreasPostCode = deliveryAreasPostCode;
    }

    public UserAddressesBean getUserAddressesBean() {
        return userAddressesBean;
    }

    public void setUserAddressesBean(UserAddressesBean userAddressesBean) {
        this.userAddressesBean = userAddressesBean;
    }

    /**
     * Starts as "" rather than null, unlike deliveryName, which stays null until set.
     */
    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getDeliveryName() {
        return deliveryName;
    }

    public void setDeliveryName(String deliveryName) {
        this.deliveryName = deliveryName;
    }

    public boolean isGuestWantsMakeOrder() {
        return guestWantsMakeOrder;
    }

    public void setGuestWantsMakeOrder(boolean guestWantsMakeOrder) {
        this.guestWantsMakeOrder = guestWantsMakeOrder;
    }

    public boolean isDeleteProfileSelected() {
        return deleteProfileSelected;
    }

    public void setDeleteProfileSelected(boolean deleteProfileSelected) {
        this.deleteProfileSelected = deleteProfileSelected;
    }

    /**
     * Kept separate from mRestaurantList; each is set by its own setter and neither updates the
     * other.
     */
    public ArrayList<RestaurantBean> getAllFamilyRestaurants() {
        return allFamilyRestaurants;
    }

    public void setAllFamilyRestaurants(ArrayList<RestaurantBean> allFamilyRestaurants) {
        this.allFamilyRestaurants = allFamilyRestaurants;
    }

    public boolean isReorderBtnClicked() {
        return reorderBtnClicked;
    }

    public void setReorderBtnClicked(boolean reorderBtnClicked) {
        this.reorderBtnClicked = reorderBtnClicked;
    }

    /**
     * Null until setAppCustomizationBean is called, so readers must handle the unset case.
     */
    public AppCustomizationBean getAppCustomizationBean() {
        return appCustomizationBean;
    }

    public void setAppCustomizationBean(AppCustomizationBean appCustomizationBean) {
        this.appCustomizationBean = appCustomizationBean;
    }
}
