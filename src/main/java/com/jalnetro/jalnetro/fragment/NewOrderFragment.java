/*
 * Builds the basket screen from state kept on IWaiterApplication. onCreateView derives the ordered
 * menu through PriceUtils and stores it, along with the first special offer id or -1, back on the
 * application. It then writes one line per ordered item, shows the total and names any items a
 * reorder could not match. Pay checks collection availability and login before adding
 * SelectPaymentMethodFragment as a child sheet, which talks back through PaymentMethodsListener to
 * hide or restore the pay button. The loyalty dialog reports through onActivityResult, which
 * recomputes the total. The total that showTotal stores on the application is the amount handed to
 * the payment sheet.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.PaymentMethodsListener;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.PriceUtils;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Util;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen 5, the basket: the ordered items and the total, then payment. The payment methods open
 * as a sheet inside this screen.
 */
public class NewOrderFragment extends BaseFragment implements OnBackButtonPressedListener, PaymentMethodsListener {

    private static final String TAG = "NewOrderFragment";
    private static final String PAYMENT_SHEET_TAG = "Payment methods";
    private static final String LOYALTY_TAG = "Loyalty";
    /**
     * Request code that onActivityResult matches to recognise the loyalty dialog's result.
     */
    private static final int LOYALTY_REQUEST_CODE = 912;

    private Button payBtn;
    private Button loyaltyBtn;

    public static NewOrderFragment newInstance() {
        return new NewOrderFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        View view = inflater.inflate(R.layout.new_order_fragment_layout, container, false);
        IWaiterApplication app = getApplication();
        // The ordered menu is rebuilt from the full menu each time the view is created and
        // replaces the application's copy, which showTotal then reads.
        ArrayList<MenuCategoryBean> orderedMenu = PriceUtils.createOrderedMenu(app.getRestaurantMenu());
        app.setOrderedMenu(orderedMenu);
        ArrayList<SpecialOffer> offers = app.getRestaurantBean().getSpecialOffers();
        // Only the first special offer is used; -1 stands for no offer when the list is null or
        // empty.
        app.setSpecialOfferId(offers != null && !offers.isEmpty() ? offers.get(0).getId() : -1);

        ((TextView) view.findViewById(R.id.new_order_items_tv)).setText(describeItems(orderedMenu));
        // Must run after setOrderedMenu, because showTotal reads the ordered menu from the
        // application.
        showTotal(view);
        showMissingItems((TextView) view.findViewById(R.id.new_order_missing_items_tv));

        payBtn = view.findViewById(R.id.new_order_pay_btn);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        loyaltyBtn = view.findViewById(R.id.new_order_loyalty_btn);
        loyaltyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoyalty();
            }
        });
        return view;
    }

    /**
     * The total with the special offer and a checked promo code is what Pay charges.
     */
    private void showTotal(View view) {
        IWaiterApplication app = getApplication();
        // The total is computed in cents, converted to a double and stored on the application. The
        // label is then formatted from that stored value; for example, 1250 cents is stored as
        // 12.5.
        app.setTotalOrderSum(Util.centsToDouble(PriceUtils.calculateTotalInCents(app.getOrderedMenu(), true, true)));
        ((TextView) view.findViewById(R.id.new_order_total_tv)).setText(
                getString(R.string.new_order_total, Util.getFormattedPrice(app.getTotalOrderSum())));
    }

    /**
     * One line per ordered combination of an item and its addons, with the quantity and the price
     * after the category discount.
     */
    private String describeItems(ArrayList<MenuCategoryBean> orderedMenu) {
        // A newline is added only before the second and later lines, so the text has no leading or
        // trailing break.
        StringBuilder text = new StringBuilder();
        for (MenuCategoryBean category : orderedMenu) {
            for (MenuItemBean item : category.getMenuItems()) {
                // An item ordered with different addon sets appears once per set, each line with
                // its own quantity.
                for (List<MenuAddonBean.MenuAddonItem> addons : item.getOrderedAddonsSet()) {
                    int quantity = item.getQuantityForOrderedAddons(addons);
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(getString(R.string.number_of_items_sign, quantity)).append(' ').append(item.getTitle());
                    if (!addons.isEmpty()) {
                        List<String> titles = new ArrayList<>();
                        for (MenuAddonBean.MenuAddonItem addon : addons) {
                            titles.add(addon.getTitle());
                        }
                        text.append(" (").append(TextUtils.join(", ", titles)).append(')');
                    }
                    // The line price is the quantity times the discounted unit price in cents. For
                    // example, 2 × 450 gives 900 cents, converted to 9.0 before formatting.
                    double cents = quantity * item.getPriceWithAddonWithDiscountCents(addons, category.getDiscount());
                    text.append("  ").append(Util.getFormattedPrice(Util.centsToDouble(cents)));
                }
            }
        }
        return text.toString();
    }

    /**
     * A reorder flags the dishes and addons it could not find in the current menu; they are named
     * once.
     */
    private void showMissingItems(TextView missingTv) {
        IWaiterApplication app = getApplication();
        List<String> titles = new ArrayList<>();
        // Each list is read only when its flag is set, but both lists and both flags are reset
        // every time, so the notice appears at most once per reorder.
        if (app.isNeedShowDialogMissingItem()) {
            for (MenuItemBean item : app.getMissingOrderedItem()) {
                titles.add(item.getTitle());
            }
        }
        if (app.isNeedShowDialogMissingAddon()) {
            for (MenuAddonBean.MenuAddonItem addon : app.getMissingOrderedAddons()) {
                titles.add(addon.getTitle());
            }
        }
        app.getMissingOrderedItem().clear();
        app.getMissingOrderedAddons().clear();
        app.setNeedShowDialogMissingItem(false);
        app.setNeedShowDialogMissingAddon(false);
        // With no titles, the text view keeps the visibility it has in the layout.
        if (!titles.isEmpty()) {
            missingTv.setText(getString(R.string.new_order_missing_items, TextUtils.join(", ", titles)));
            missingTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing is paid while the restaurant takes no collection orders. Logged-out users sign in, or
     * give a guest's contact details, first and come back here; others choose how to pay.
     */
    private void pay() {
        RestaurantBean restaurant = getApplication().getRestaurantBean();
        // Collection availability is checked first against the fragment's current time. When
        // collection is unavailable, a dialog gives the restaurant's reason and nothing else
        // happens.
        if (!RestaurantUtils.isCollectionAvailableNow(restaurant, getMainActivity(), getCurrentTimeMils())) {
            Util.showDialog(null, RestaurantUtils.getErrorMsgIfCollectionUnavailable(restaurant, getMainActivity()),
                    getMainActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
            return;
        }
        if (Util.isNeedLogin(getActivity())) {
            // Storing 5 as both the previous and the next screen is what lets screen 2 route the
            // user back to this basket after signing in.
            getApplication().setPreviousFragmentId(5);
            getApplication().setNextFragmentId(5);
            getMainActivity().selectFragment(2);
            return;
        }
        // This basket carries no note for the restaurant.
        getApplication().setAdditionalInfo("");
        // The sheet receives the restaurant id and the total last stored by showTotal.
        SelectPaymentMethodFragment sheet = SelectPaymentMethodFragment.newInstance(
                new NewOrderInfo(getApplication().getRestaurantBean().getId(), getApplication().getTotalOrderSum()));
        sheet.setPaymentMethodsListener(this);
        // Pay stays disabled while the sheet is shown and is re-enabled only in closePaymentSheet.
        payBtn.setEnabled(false);
        // The sheet goes into its container under a fixed tag, which getPaymentSheet uses to find
        // it. commitAllowingStateLoss lets the commit go through even after the state was saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.new_order_payment_sheet_container, sheet, PAYMENT_SHEET_TAG)
                .commitAllowingStateLoss();
    }

    private void showLoyalty() {
        LoyaltyFragment loyaltyFragment = new LoyaltyFragment();
        // Setting this fragment as the target routes the dialog's result to onActivityResult with
        // LOYALTY_REQUEST_CODE.
        loyaltyFragment.setTargetFragment(this, LOYALTY_REQUEST_CODE);
        loyaltyFragment.show(getFragmentManager(), LOYALTY_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only LoyaltyFragment's result code hides the loyalty button and redraws the total; any
        // other result leaves the screen as it is.
        if (requestCode == LOYALTY_REQUEST_CODE && resultCode == LoyaltyFragment.LOYALTY_RESULT_CODE) {
            loyaltyBtn.setVisibility(View.GONE);
            showTotal(getView());
        }
    }

    @Override
    public void onCancelClicked() {
        closePaymentSheet();
    }

    @Override
    public void onDataLoaded() {
        // Once the sheet reports its data loaded, the pay button is hidden altogether; closing the
        // sheet brings it back.
        payBtn.setVisibility(View.GONE);
    }

    private void closePaymentSheet() {
        SelectPaymentMethodFragment sheet = getPaymentSheet();
        if (sheet != null) {
            // The sheet is removed only if it is found, but the pay button is restored either way.
            getChildFragmentManager().beginTransaction().remove(sheet).commitAllowingStateLoss();
        }
        payBtn.setEnabled(true);
        payBtn.setVisibility(View.VISIBLE);
    }

    private SelectPaymentMethodFragment getPaymentSheet() {
        return (SelectPaymentMethodFragment) getChildFragmentManager().findFragmentByTag(PAYMENT_SHEET_TAG);
    }

    /**
     * Back closes the payment sheet first, then returns to the menu.
     */
    @Override
    public void onBackButtonPressed() {
        if (getPaymentSheet() != null) {
            closePaymentSheet();
        } else {
            getMainActivity().selectFragment(1);
        }
    }
}
