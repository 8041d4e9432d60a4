/*
 * The app's single activity. On a fresh start it shows the progress bar, loads the app
 * customization, asks whether an update is needed, and then shows the update screen or the
 * restaurant list. Each screen change goes through selectFragment, which maps an integer id to a
 * new fragment that replaces the container's content. Fragments call back into its public methods
 * to set up the drawer, toolbar, progress bar and basket views. Shared order data lives on the
 * IWaiterApplication object. Pending network calls are held in one CompositeSubscription that is
 * cleared when the activity is destroyed.
 */
package com.jalnetro.jalnetro.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.NeedUpdateBean;
import com.jalnetro.jalnetro.fragment.AddCreditCardFragment;
import com.jalnetro.jalnetro.fragment.ContactInfoFragment;
import com.jalnetro.jalnetro.fragment.CvvNumberFragment;
import com.jalnetro.jalnetro.fragment.ForgotPasswordFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.OrderPlacedFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.TermsAndConditionsFragment;
import com.jalnetro.jalnetro.fragment.UpdateFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.Util;

import java.util.HashMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The only activity: hosts one screen at a time in its container, the toolbar with the basket
 * views, the progress indicator and the drawer.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * Values setupScreen compares against to mark a drawer item as selected. They are not
     * selectFragment ids: the menu item opens screen 1 and the terms item opens screen 4.
     */
    public static final long DRAWER_MENU_ITEM = 1L;
    public static final long DRAWER_TERMS_ITEM = 5L;

    /**
     * Holds every network subscription started here. onDestroy clears it, so results that arrive
     * late never reach this activity's views.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Receives activity results in onActivityResult and is handed out through getCallbackManager.
     */
    private CallbackManager callbackManager;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private RelativeLayout basketWithPriceRl;
    private ImageButton basketIv;
    private TextView numberOfItems;
    private TextView totalPrice;
    private TextView drawerMenuItem;
    private TextView drawerTermsItem;
    /**
     * Stays -1 until the first fragment is shown. It is written by selectFragment and
     * setCurrentFragmentIndex.
     */
    private int currentFragmentIndex = -1;
    /**
     * False by default. Screen 13 opens only after setCountDownEnabled(true).
     */
    private boolean countDownEnabled;
    /**
     * Null until setUserEmailTemp is called. It carries an email from one screen to another
     * through its setter and getter.
     */
    private String userEmailTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        callbackManager = CallbackManager.Factory.create();
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        basketWithPriceRl = findViewById(R.id.basket_with_price_rl);
        basketIv = findViewById(R.id.basket_iv);
        numberOfItems = findViewById(R.id.number_of_items_tv);
        totalPrice = findViewById(R.id.total_price_tv);
        drawerMenuItem = findViewById(R.id.drawer_menu_item);
        drawerTermsItem = findViewById(R.id.drawer_terms_item);
        // The navigation listener below opens the drawer from the start edge. setupScreen decides
        // whether the icon exists at all, so without it there is nothing to tap.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        drawerMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                selectFragment(1);
            }
        });
        drawerTermsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                selectFragment(4);
            }
        });
        // After a recreation the FragmentManager restores the shown fragment. Running the load
        // chain again would replace that fragment and repeat the requests.
        if (savedInstanceState == null) {
            loadAppCustomization();
        }
    }

    /**
     * The customization is loaded first; a failed load leaves the app's own look.
     */
    private void loadAppCustomization() {
        // Every path of checkUpdate hides this progress bar again.
        showProgressBar();
        // observeOn puts the callbacks on the main thread, because they touch views and fragment
        // transactions.
        subscriptions.add(NetworkService.getInstance(this)
                .getAppCustomatization(getString(R.string.family_id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AppCustomizationBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        IWLogs.e(TAG, "App customization not loaded: " + e.getMessage());
                        // A failed load still continues to the update check, so startup never
                        // stops here.
                        checkUpdate();
                    }

                    @Override
                    public void onNext(AppCustomizationBean bean) {
                        getIWApplication().setAppCustomizationBean(bean);
                        checkUpdate();
                    }
                }));
    }

    /**
     * Asked while the application needs it; the version headers tell the server which build this
     * is. An update, forced or not, shows the update screen, else the first screen.
     */
    private void checkUpdate() {
        // When the application reports that no update request is needed, the first screen is shown
        // at once.
        if (!getIWApplication().isNeedMakeUpdateRequest()) {
            hideProgressBar();
            selectFragment(0);
            return;
        }
        subscriptions.add(NetworkService.getInstance(this)
                .checkUpdate(new HashMap<String, String>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NeedUpdateBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        IWLogs.e(TAG, "Update check failed: " + e.getMessage());
                        // A failed check is treated as "no update" and shows the restaurant list.
                        hideProgressBar();
                        selectFragment(0);
                    }

                    @Override
                    public void onNext(NeedUpdateBean bean) {
                        hideProgressBar();
                        // The flags are stored on the application for other code to read. Example:
                        // needUpdate false with needForceUpdate true still selects screen 9.
                        getIWApplication().setNeedUpdate(bean.isNeedUpdate());
                        getIWApplication().setNeedForceUpdate(bean.isNeedForceUpdate());
                        selectFragment(bean.isNeedUpdate() || bean.isNeedForceUpdate() ? 9 : 0);
                    }
                }));
    }

    /**
     * Shows the screen with the given id. Ids of screens this app doesn't hold leave the current
     * screen as it is.
     */
    public void selectFragment(int id) {
        // Ids 6, 7, 11, 14 to 20 and 22 to 25 fall to the default branch. Id 26 leaves the app
        // through openLink without touching the container or currentFragmentIndex.
        Fragment fragment;
        switch (id) {
            case 0:
                fragment = SelectRestaurantFragment.newInstance();
                break;
            case 1:
                fragment = SelectDishesFragment.newInstance();
                break;
            case 2:
                fragment = UserLoginFragment.newInstance();
                break;
            case 3:
                fragment = MyOrdersFragment.newInstance();
                break;
            case 4:
                fragment = TermsAndConditionsFragment.newInstance();
                break;
            case 5:
                fragment = NewOrderFragment.newInstance();
                break;
            case 8:
                fragment = AddCreditCardFragment.newInstance();
                break;
            case 9:
                fragment = UpdateFragment.Companion.newInstance();
                break;
            case 10:
                fragment = CvvNumberFragment.newInstance();
                break;
            case 12:
                fragment = ContactInfoFragment.newInstance();
                break;
            case 13:
                // The order placed screen follows a finished payment only.
                if (!countDownEnabled) {
                    return;
                }
                fragment = OrderPlacedFragment.newInstance();
                break;
            case 21:
                fragment = ForgotPasswordFragment.newInstance();
                break;
            case 26:
                openLink(Util.ALLERGENS_SITE);
                return;
            default:
                IWLogs.e(TAG, "Screen " + id + " is not part of this app");
                return;
        }
        // Updated only when a fragment is actually about to be shown.
        currentFragmentIndex = id;
        // Every switch resets the chrome: progress hidden, toolbar shown, basket bar hidden. A
        // screen that needs these must turn them on again after this.
        hideProgressBar();
        showToolbar();
        basketWithPriceRl.setVisibility(View.GONE);
        // commitAllowingStateLoss does not throw when this runs from a network callback after the
        // state was saved, as commit() would. Such a change can then be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Opens the address in the app that views it; without one, only the log tells.
     */
    public void openLink(String url) {
        try {
            // Throws ActivityNotFoundException when no installed app handles ACTION_VIEW for this
            // Uri.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            IWLogs.e(TAG, "No application opens " + url);
        }
    }

    /**
     * Applies the drawer hooks of the screen that just showed.
     */
    public void setupScreen(boolean drawerEnabled, long selectedItem, String title) {
        // Locked closed, the drawer cannot be swiped open, and a null icon removes the toolbar
        // button. Example: setupScreen(true, DRAWER_TERMS_ITEM, null) unlocks the drawer, selects
        // only the terms item and uses the app name as title. Any other item value, such as 0,
        // selects neither item.
        drawerLayout.setDrawerLockMode(drawerEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toolbar.setNavigationIcon(drawerEnabled ? ContextCompat.getDrawable(this, R.drawable.ic_drawer) : null);
        drawerMenuItem.setSelected(selectedItem == DRAWER_MENU_ITEM);
        drawerTermsItem.setSelected(selectedItem == DRAWER_TERMS_ITEM);
        toolbar.setTitle(title != null ? title : getString(R.string.app_name));
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A fragment that implements the listener owns back handling entirely, and super is not
        // called for it.
        if (current instanceof OnBackButtonPressedListener) {
            ((OnBackButtonPressedListener) current).onBackButtonPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on, so login flows started with this manager get their answers.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        subscriptions.clear();
        super.onDestroy();
    }

    /**
     * Drops the loaded family, restaurant, menu and order, so the restaurant list loads anew.
     */
    public void clearAllDataFromApplication() {
        // Customization and the update flags are kept. Only order and restaurant data are reset.
        IWaiterApplication application = getIWApplication();
        application.setRestaurantList(null);
        application.setAllFamilyRestaurants(null);
        application.setRestaurantMenu(null);
        application.setOrderedMenu(null);
        // Cleared in place rather than nulled, so later adds to the same list still work.
        application.getOrderedIds().clear();
        application.setTotalOrderSum(0);
        application.setSpecialOfferId(0);
        application.setPromoCodeResponse(null);
        application.setMyOrdersDishesSelected(false);
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Handed to screens to fill in. selectFragment hides this bar on each switch.
     */
    public RelativeLayout getBasketWithPriceRl() {
        return basketWithPriceRl;
    }

    public ImageButton getBasketIv() {
        return basketIv;
    }

    public TextView getNumberOfItems() {
        return numberOfItems;
    }

    public TextView getTotalPrice() {
        return totalPrice;
    }

    public void setCountDownEnabled(boolean enabled) {
        countDownEnabled = enabled;
    }

    public void setCurrentFragmentIndex(int id) {
        currentFragmentIndex = id;
    }

    public void setUserEmailTemp(String email) {
        userEmailTemp = email;
    }

    public String getUserEmailTemp() {
        return userEmailTemp;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Assumes the manifest's application class is IWaiterApplication; any other class makes this
     * cast throw ClassCastException.
     */
    public IWaiterApplication getIWApplication() {
        return (IWaiterApplication) getApplication();
    }
}
