/*
 * Moves order data between the application's in-memory basket and the models used for requests and
 * display. createNewOrderBean reads the basket, delivery choice, pickup time, promo code and
 * payment details held on the IWaiterApplication singleton, and flattens the ordered menu into
 * Items. orderWasCreatedClearData then resets that same state, so it has to run after the bean is
 * built. getOldOrderModel rebuilds a past Order as an OrderBean with categories, items and addons,
 * and reformatMenu sorts a menu in place and sets its addon price positions.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.text.TextUtils;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.models.Addon;
import com.jalnetro.jalnetro.models.Category;
import com.jalnetro.jalnetro.models.CreditCardOrder;
import com.jalnetro.jalnetro.models.Item;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCode;

import dk.danskebank.mobilepay.sdk.model.SuccessResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class OrderUtils {

    /**
     * Almost everything is read from the application singleton; context is used only for the
     * profile floor and phone. creditCardOrder and successResult may be null, but method must not
     * be.
     */
    public static NewOrderBean createNewOrderBean(Context context, CreditCardOrder creditCardOrder, PaymentMethod method, SuccessResult successResult) {
        IWaiterApplication app = IWaiterApplication.getInstance();
        // This one list supplies both the ordered items and the promo discount.
        ArrayList<MenuCategoryBean> orderedCategories = app.getOrderedMenu();

        RestaurantBean restaurantBean = app.getRestaurantBean();

        NewOrderBean orderBean = new NewOrderBean(OrderUtils.getOrderedItems(orderedCategories));

        // Delivery orders use the delivery phone and fee. Other orders take the phone from the
        // profile and set no address.
        if (app.isWantDelivery()) {
            orderBean.setDeliveryPhone(app.getDeliveryTelephone());
            orderBean.setDeliveryAmount(app.getDeliveryFee());

            if (DeliveryUtils.isZoneBaseDeliveryMode(restaurantBean.getDeliveryPriceModeId())) {
                UserAddressesBean bean = app.getUserAddressesBean();
                orderBean.setDeliveryAddress1(DeliveryUtils.createZoneBaseAddress1(bean) + ProfileUtils.getProfileFloor(context));
                orderBean.setDeliveryAddress2(DeliveryUtils.createZoneBaseAddress2(bean));
            } else {
                // Outside zone-based mode, the typed address and postcode are used as the two
                // lines.
                orderBean.setDeliveryAddress1(app.getDeliveryAddress());
                orderBean.setDeliveryAddress2(app.getDeliveryPostcode());
            }
        } else {
            orderBean.setDeliveryPhone(ProfileUtils.getProfilePhone(context));
        }

        // Both the response and its promo code are checked, so a response without a code sends no
        // promo fields.
        if (app.getPromoCodeResponse() != null) {
            PromoCode promoCode = app.getPromoCodeResponse().getPromoCode();
            if (promoCode != null) {
                orderBean.setPromoCodeId(promoCode.getId());
                // The discount is computed in cents over the ordered categories and then converted
                // by Util.centsToDouble.
                orderBean.setPromoCodeDiscountAmount(Util.centsToDouble(PriceUtils.promoCodeCentsValue(orderedCategories)));
            }
        }

        // The total is sent as its String.valueOf text.
        orderBean.setAmount(String.valueOf(app.getTotalOrderSum()));
        orderBean.setTable(app.getTable());
        orderBean.setRestaurantId(restaurantBean.getId());
        orderBean.setDelivery(app.isWantDelivery());
        orderBean.setTakeaway(app.isWantTakeaway());
        orderBean.setAsap(app.isUserPressAssapButton());
        // For example, hour 9 and minute 5 give "09:05", in Latin digits whatever the locale. After
        // orderWasCreatedClearData sets hour and minute to -1, this would give "-1:-1".
        orderBean.setPickupTime(String.format(Locale.US, "%02d:%02d", app.getPickUpHour(), app.getPickUpMinute()));
        // Each double quote becomes a backslash plus a quote, so 'say "hi"' is sent as 'say
        // \"hi\"'. orderWasCreatedClearData sets it to null, which getAdditionalInfo answers as
        // the empty string.
        String customizeMessage = app.getAdditionalInfo().replaceAll("\"", "\\\\\"");
        orderBean.setCustomizeOrder(customizeMessage);

        orderBean.setPaidBy(method.getPaidBy());
        orderBean.setPaymentSubType(method.getSubtype());
        orderBean.setPaymentTypeId(method.getPaymentTypeId());

        // MobilePay fields are filled only when a SuccessResult came with the call.
        if (method.getPaidBy() == Util.MOBILEPAY_PAYMENT_METHOD_TYPE && successResult != null) {
            orderBean.setMobilePaySignature(successResult.getSignature());
            orderBean.setMobilePayOrderId(successResult.getOrderId());
            orderBean.setMobilePayTransactionId(successResult.getTransactionId());
        } else if (method.getPaidBy() == Util.PAYPAL_PAYMENT_METHOD_TYPE) {
            // app.getMethod() is read here, so this must run before orderWasCreatedClearData sets
            // the method to null.
            String nonce = app.getMethod().getPayPalNonce();
            // A null or empty nonce leaves the field unset.
            if (!TextUtils.isEmpty(nonce)) {
                orderBean.setPaymentMethodNonce(nonce);
            }
        }

        // These calls come after the PayPal branch, so a card order's nonce replaces any nonce set
        // above.
        if (creditCardOrder != null) {
            orderBean.setCvv(creditCardOrder.getCvv());
            orderBean.setPaymentMethodNonce(creditCardOrder.getPaymentMethodNonce());
            orderBean.setPaymentMethodToken(creditCardOrder.getPaymentMethodToken());
            orderBean.setDeviceData(creditCardOrder.getDeviceData());
            orderBean.setThreeDs(creditCardOrder.isThreeDs());
        }

        // The value -1 means no special offer, and in that case the field is left unset.
        if (app.getSpecialOfferId() != -1) {
            orderBean.setSpecialOfferId(app.getSpecialOfferId());
        }

        return orderBean;
    }

    /**
     * Produces one Item per addon list from getOrderedAddonsSet, each with the quantity and price
     * for that list. An item with two such lists yields two Items sharing one menu item id. A null
     * category list gives an empty result.
     */
    private static ArrayList<Item> getOrderedItems(ArrayList<MenuCategoryBean> menuCategoryBeans) {
        ArrayList<Item> orderedItems = new ArrayList<>();

        if (menuCategoryBeans != null) {
            for (MenuCategoryBean categoryBean : menuCategoryBeans) {
                for (MenuItemBean itemBean : categoryBean.getMenuItems()) {

                    for (List<MenuAddonBean.MenuAddonItem> orderedAddonItems : itemBean.getOrderedAddonsSet()) {
                        Item item = new Item();
                        item.setQty(itemBean.getQuantityForOrderedAddons(orderedAddonItems));
                        item.setId(itemBean.getRestaurantMenuItemId());

                        // The item price is in cents and includes addons and the category
                        // discount. Each Addon below keeps its price without discount.
                        int itemPrice = itemBean.getPriceWithAddonWithDiscountCents(
                                orderedAddonItems, categoryBean.getDiscount());

                        item.setPrice(Util.centsToDouble(itemPrice));

                        ArrayList<Addon> addons = new ArrayList<>();

                        for (MenuAddonBean.MenuAddonItem orderedAddonItem : orderedAddonItems) {
                            Addon addon = new Addon();
                            addon.setId(orderedAddonItem.getRestaurantMenuAddonItemId());
                            addon.setPrice(orderedAddonItem.getPrice(MenuAddonBean.MenuAddonItem.PRICE_WITHOUT_DISCOUNT));
                            addon.setTitle(orderedAddonItem.getTitle());

                            addons.add(addon);
                        }

                        item.setAddons(addons);

                        orderedItems.add(item);
                    }
                }
            }
        }

        return orderedItems;
    }

    /**
     * Resets exactly the state createNewOrderBean reads, so it must be called only after the order
     * bean is built. ASAP goes back to true, and the pickup hour and minute go back to -1 as their
     * unset values.
     */
    public static void orderWasCreatedClearData(IWaiterApplication application) {
        // The lists are cleared in place, so any other holder of the same list objects also sees
        // them empty.
        application.getOrderedMenu().clear();
        application.getOrderedIds().clear();
        application.setAdditionalInfo(null);
        application.setZeroQuantityInMenu();
        application.setWantDelivery(false);
        application.setUserPressChooseTimeButton(false);
        application.setUserPressAssapButton(true);
        application.setWantTakeaway(false);
        application.setPickUpHour(-1);
        application.setPickUpMinute(-1);
        application.setRestaurantMenu(null);
        application.setPromoCodeResponse(null);
        application.setMethod(null);
    }

    /**
     * Copies the order's scalar fields one by one, then rebuilds its category, item and addon tree
     * as MenuCategoryBean and MenuItemBean objects.
     */
    public static OrderBean getOldOrderModel(Order order) {
        OrderBean bean = new OrderBean();
        // This one MenuAddonBean serves only as the factory for newItemInstance; every addon item
        // is created through it.
        MenuAddonBean menuAddonBean = new MenuAddonBean();

        bean.setOrderId(order.getOrderId());
        bean.setCreationDate(order.getCreationDate());
        bean.setPickupTime(order.getPickupTime());
        bean.setIsDelivery(order.getIsDelivery());
        bean.setIsTakeAway(order.getIsTakeaway());
        bean.setCancel(order.getIsCanceled());
        bean.setOrderDelay(order.getDelay());
        bean.setCustomizeMassage(order.getCustomizeOrder());
        bean.setCustomizeOrder(order.isCustomizeOrder());
        bean.setRestaurantId(order.getRestaurantId());
        bean.setDeliveryAmount(order.getDeliveryAmount());
        bean.setRefund(order.getRefund());
        bean.setPromoCode(order.getPromoCode());
        bean.setPromoCodeDiscountPercent(order.getPromoCodeDiscountPercent());
        bean.setSpecialOfferTypeId(order.getSpecialOfferTypeId());
        bean.setSpecialofferDiscountPercent(order.getSpecialOfferDiscountPercent());
        bean.setSpecialOfferDiscountAmount(order.getSpecialOfferDiscountAmount());
        bean.setPaymentFee(order.getPaymentFee());
        bean.setPaymentSubType(order.getPaymentSubType());
        bean.setOrderTotal(order.getTotalAmount());
        bean.setPaymentType(order.getPaymentType());


        ArrayList<MenuCategoryBean> categories = new ArrayList<>();

        for (Category category : order.getCategories()) {
            MenuCategoryBean categoryBean = new MenuCategoryBean();
            ArrayList<MenuItemBean> menuItems = new ArrayList<>();

            // The id is narrowed with intValue, so getId must not return null.
            categoryBean.setId(category.getId().intValue());
            categoryBean.setTitle(category.getTitle());

            for (Item item : category.getItems()) {
                MenuItemBean itemBean = new MenuItemBean();

                itemBean.setRestaurantMenuItemId(item.getId());
                itemBean.setTitle(item.getTitle());
                // The price is cast to float, which can lose precision from the double.
                itemBean.setPrice((float) item.getPrice());

                List<MenuAddonBean.MenuAddonItem> orderedAddons = new ArrayList<>();

                // Items without addons get an empty list, so each one is still recorded with its
                // quantity.
                if (item.getAddons() != null) {
                    for (Addon addon : item.getAddons()) {
                        orderedAddons.add(menuAddonBean.newItemInstance(
                                addon.getId(), addon.getTitle(), addon.getPrice()
                        ));
                    }
                }

                // Records the item's quantity under its list of addons.
                itemBean.addItemWithAddon(item.getQty(), orderedAddons);
                menuItems.add(itemBean);
            }

            categoryBean.setMenuItems(menuItems);
            categories.add(categoryBean);
        }

        bean.setCategories(categories);


        return bean;
    }

    /**
     * Sorts the menu in place by natural order and returns the same list. The order is addon items
     * at category and item level, then the items within each category, then the categories. It
     * also sets each addon item's price position from its group. An empty menu is returned as is,
     * and a null one throws.
     */
    public static ArrayList<MenuCategoryBean> reformatMenu(ArrayList<MenuCategoryBean> menu) {
        int categoriesCount = menu.size();

        for (int i = 0; i < categoriesCount; i++) {
            MenuCategoryBean category = menu.get(i);

            for (MenuAddonBean menuAddon : category.getMenuAddonBeans()) {
                List<MenuAddonBean.MenuAddonItem> addonItems = menuAddon.getMenuAddonItems();
                Collections.sort(addonItems);

                // price position 0 is the first price level, -1 means no price level
                for (int j = 0; j < addonItems.size(); j++) {
                    // The test is made per group, so every item in a group gets the same position:
                    // all 0 for a price-level-one group, otherwise all -1.
                    if (menuAddon.isPriceLevelOne()) {
                        addonItems.get(j).setPricePosition(0);
                    } else {
                        addonItems.get(j).setPricePosition(-1);
                    }
                }
            }

            // Items are sorted before their addons are walked, so j follows the sorted order;
            // sorting keeps the size, so the count stays valid.
            Collections.sort(category.getMenuItems());

            int itemsCount = menu.get(i).getMenuItems().size();

            for (int j = 0; j < itemsCount; j++) {
                MenuItemBean item = menu.get(i).getMenuItems().get(j);

                for (MenuAddonBean menuAddon : item.getAddons()) {
                    List<MenuAddonBean.MenuAddonItem> addonItems = menuAddon.getMenuAddonItems();
                    Collections.sort(addonItems);

                    for (int k = 0; k < addonItems.size(); k++) {
                        if (menuAddon.isPriceLevelOne()) {
                            addonItems.get(k).setPricePosition(0);
                        } else {
                            addonItems.get(k).setPricePosition(-1);
                        }
                    }
                }
            }
        }

        // The categories are sorted last, after each category's contents.
        Collections.sort(menu);
        return menu;
    }
}
