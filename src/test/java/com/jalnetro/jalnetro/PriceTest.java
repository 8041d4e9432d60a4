/*
 * Builds a two-category menu from JSON, fills a basket, and checks the PriceUtils totals in cents
 * as first a special offer and then a promo code are set on the application singleton. The
 * expected values show that the second and third arguments of calculateTotalInCents switch the
 * offer and the promo on. The category discount applies either way.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.PriceUtils;

import org.junit.Test;

import java.util.ArrayList;

/** PriceUtils totals in cents over a basket: category discount, then special offer, then promo code. */
public class PriceTest extends AppTest {

    private static final Gson GSON = new Gson();

    @Test
    public void categoryDiscountOfferThresholdAndPromoAfterOffer() {
        // Drinks comes first in the JSON, yet menu.get(0) below is Burgers, so reformatMenu orders
        // categories by OrderBy.
        ArrayList<MenuCategoryBean> menu = OrderUtils.reformatMenu(GSON.fromJson("["
                + "{\"Id\":2,\"OrderBy\":2,\"Title\":\"Drinks\",\"MenuItems\":[{\"RestaurantMenuItemId\":21,\"Price\":25}]},"
                + "{\"Id\":1,\"OrderBy\":1,\"Title\":\"Burgers\",\"Discount\":10,\"MenuItems\":[{\"RestaurantMenuItemId\":11,\"Price\":95}],"
                + "\"MenuAddons\":[{\"MenuAddonItems\":[{\"RestaurantMenuAddonItemId\":7,\"Title\":\"Bacon\",\"Price\":12}]}]}]",
                new TypeToken<ArrayList<MenuCategoryBean>>() { }.getType()));
        IWaiterApplication app = IWaiterApplication.getInstance();
        app.setRestaurantBean(GSON.fromJson("{\"Name\":\"R\"}", RestaurantBean.class));
        app.getRestaurantBean().setSpecialOffers(offer(2));
        MenuItemBean burger = menu.get(0).getMenuItems().get(0);
        // One burger with the Bacon addon, and one drink with no addons.
        burger.addItemWithAddon(1, menu.get(0).getAllAddonItems());
        menu.get(1).getMenuItems().get(0).addItemWithAddon(1, null);

        // (95 + 12) less 10% = 96.30, plus 25: below the 200 offer minimum.
        ArrayList<MenuCategoryBean> ordered = PriceUtils.createOrderedMenu(menu);
        assertEquals(12130f, PriceUtils.calculateTotalInCents(ordered, true, true), 0);
        assertEquals(0.0, PriceUtils.specialOfferDiscountCentsValue(ordered), 0);

        // 217.60 reaches it: 10% off gives 195.84; the promo's 20% then comes off that.
        burger.addItemWithAddon(1, menu.get(0).getAllAddonItems());
        assertEquals(21760f, PriceUtils.calculateTotalInCents(ordered, false, false), 0);
        // 21760 less the offer's 10% is 19584.
        assertEquals(19584f, PriceUtils.calculateTotalInCents(ordered, true, false), 0);
        app.setPromoCodeResponse(GSON.fromJson("{\"PromoCode\":{\"Id\":3,\"DiscountPercent\":20}}", PromoCodeResponse.class));
        // 19584 less 20% is 15667.2, expected as 15667. The promo's own value, 3916.8, comes out
        // as 3917.
        assertEquals(15667f, PriceUtils.calculateTotalInCents(ordered, true, true), 0);
        assertEquals(2176.0, PriceUtils.specialOfferDiscountCentsValue(ordered), 0);
        assertEquals(3917.0, PriceUtils.promoCodeCentsValue(ordered), 0);

        // A free-delivery offer takes nothing off the items.
        app.getRestaurantBean().setSpecialOffers(offer(1));
        // 17408 is 21760 less only the promo's 20%.
        assertEquals(17408f, PriceUtils.calculateTotalInCents(ordered, true, true), 0);
    }

    /**
     * One offer with OfferTypeId set to type, a 200 minimum and 10% off.
     */
    private static ArrayList<SpecialOffer> offer(int type) {
        return GSON.fromJson("[{\"Id\":1,\"OfferTypeId\":" + type + ",\"MinimumAmount\":200,\"DiscountPercent\":10}]",
                new TypeToken<ArrayList<SpecialOffer>>() { }.getType());
    }
}
