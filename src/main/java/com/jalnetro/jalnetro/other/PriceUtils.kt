/*
 * Computes order totals in cents from the restaurant menu held in memory. createOrderedMenu keeps
 * categories with at least one item of positive quantity. The sum functions add each ordered
 * item's category-discounted total. calculateTotalInCents then applies the first special offer and
 * the stored promo code, in that order. The savings functions call calculateTotalInCents twice
 * with different flags and subtract the results. All rounding is HALF_UP through priceRound.
 */
package com.jalnetro.jalnetro.other

import com.jalnetro.jalnetro.beans.MenuAddonBean
import com.jalnetro.jalnetro.beans.MenuCategoryBean
import com.jalnetro.jalnetro.beans.MenuItemBean
import com.jalnetro.jalnetro.models.PromoCode
import com.jalnetro.jalnetro.models.SpecialOffer

import java.math.BigDecimal
import java.math.RoundingMode

object PriceUtils {

    @JvmStatic
    fun createOrderedMenu(restaurantMenu: List<MenuCategoryBean>?): ArrayList<MenuCategoryBean> {
        // Each category is added at most once because of the break, and it is added whole,
        // unordered items included, so the sum functions must filter by isOrdered. Null input
        // gives an empty list.
        val orderedMenu = ArrayList<MenuCategoryBean>()
        if (restaurantMenu != null) {
            for (categoryBean in restaurantMenu) {

                for (menuItemBean in categoryBean.menuItems) {
                    if (menuItemBean.quantity > 0) {
                        orderedMenu.add(categoryBean)
                        break
                    }
                }
            }
        }

        return orderedMenu
    }

    /**
     * calculate total sum based on ordered menu items(quantity)
     *
     * @param orderedMenu arrayList with filtered ordered menu
     * @return total sum cents
     */
    @JvmStatic
    fun calculateTotalSumCents(orderedMenu: ArrayList<MenuCategoryBean>): Float {
        var sumCents = 0.0
        for (categoryBean in orderedMenu) {
            for (menuItemBean in categoryBean.menuItems) {
                if (menuItemBean.isOrdered) {
                    // The category's own discount is passed per item, so category discounts are
                    // already inside the sum before any offer or promo code applies.
                    sumCents += menuItemBean.getTotalPriceCents(categoryBean.discount)
                }
            }
        }

        return sumCents.toFloat()
    }

    /**
     * calculate sub total sum based on ordered menu items(quantity)
     *
     * @param orderedMenu arrayList with filtered ordered menu
     * @return total sum cents
     */
    @JvmStatic
    fun calculateSubTotalSumCents(orderedMenu: ArrayList<MenuCategoryBean>): Float {
        // Uses the same loop and the same per-item totals as calculateTotalSumCents, so the two
        // return the same value for the same list.
        var subTotalSumCents = 0.0
        for (categoryBean in orderedMenu) {
            for (menuItemBean in categoryBean.menuItems) {
                if (menuItemBean.isOrdered) {
                    subTotalSumCents += menuItemBean.getTotalPriceCents(categoryBean.discount)
                }
            }
        }

        return subTotalSumCents.toFloat()
    }

    @JvmStatic
    fun calculateTotalSumCentsWithSpecialOfferDiscount(totalSumCents: Double, specialOfferDiscount: Int): Double {
        // Rounds to whole cents. Example: 1999 cents with 15% gives 1999 - 299.85 = 1699.15, which
        // becomes 1699.
        return priceRound(totalSumCents - specialOfferDiscount * totalSumCents / 100, 0)
    }

    @JvmStatic
    fun calculateTotalSumCentsWithPromoCodeDiscount(totalSumCents: Double, promoCode: PromoCode?): Double {
        var resultSumCents = totalSumCents
        if (promoCode != null) {
            // With no promo code the total is returned unchanged and unrounded; otherwise it works
            // like the special-offer formula, e.g. 2700 cents at 5% gives 2565.
            resultSumCents = priceRound(totalSumCents - promoCode.discountPercent * totalSumCents / 100, 0)
        }

        return resultSumCents
    }

    /**
     * calculate price based on basic discount
     *
     * @param price    - double price
     * @param discount - int discount value
     * @return user-friendly text of price
     */
    @JvmStatic
    fun formattedPriceWithDiscount(price: Double, discount: Int): String {
        // Rounds to two decimals before formatting. Example: 9.99 with 20% gives 9.99 - 1.998 =
        // 7.992, which becomes 7.99.
        val priceWithDiscount = priceRound(price - discount * price / 100, 2)
        return Util.getFormattedPrice(priceWithDiscount)
    }

    /**
     * calculate price based on basic discount
     *
     * @param price    - double price
     * @param discount - int discount value
     * @return float rounded price value
     */
    @JvmStatic
    fun roundedPriceWithDiscount(price: Double, discount: Int): Float {
        return priceRound(price - discount * price / 100, 2).toFloat()
    }

    /**
     * price round
     *
     * @param price        - price value for rounding
     * @param decimalPlace - precision after comma(or dot for default Locale)
     * @return rounded value
     */
    @JvmStatic
    fun priceRound(price: Double, decimalPlace: Int): Double {
        // BigDecimal.valueOf goes through the double's shortest decimal string, so 2.675 rounds
        // HALF_UP to 2.68 instead of following the binary expansion.
        var rounded: BigDecimal = BigDecimal.valueOf(price)
        rounded = rounded.setScale(decimalPlace, RoundingMode.HALF_UP)
        return rounded.toDouble()
    }

    @JvmStatic
    fun calculateTotalInCents(orderedMenu: ArrayList<MenuCategoryBean>?, isNeedIncludeSpecialOffer: Boolean, isNeedIncludePromoCode: Boolean): Float {
        var totalSumCents = 0.0

        if (orderedMenu != null) {
            totalSumCents = calculateTotalSumCents(orderedMenu).toDouble()

            var specialOffer: SpecialOffer? = null
            // Only the first special offer in the restaurant's list is considered; a null or empty
            // list means no offer.
            val specialOffers = IWaiterApplication.getInstance().restaurantBean.specialOffers
            if (specialOffers != null && !specialOffers.isEmpty()) {
                specialOffer = specialOffers[0]
            }

            // minimumAmount is scaled by 100 to compare with the cent total, e.g. 20 requires at
            // least 2000 cents. The check uses the total before the promo code.
            if (isNeedIncludeSpecialOffer && specialOffer != null
                    && specialOffer.offerTypeId == Util.SPECIAL_OFFER_DISCOUNT && totalSumCents >= specialOffer.minimumAmount * 100) {
                totalSumCents = calculateTotalSumCentsWithSpecialOfferDiscount(totalSumCents, specialOffer.discountPercent)
            }

            // The promo code is applied after the special offer, so its percent acts on the
            // reduced total. Example: 3000 cents with a 10% offer gives 2700, and a 5% promo then
            // gives 2565.
            if (isNeedIncludePromoCode && IWaiterApplication.getInstance().promoCodeResponse != null
                    && IWaiterApplication.getInstance().promoCodeResponse.promoCode != null) {
                totalSumCents = calculateTotalSumCentsWithPromoCodeDiscount(totalSumCents, IWaiterApplication.getInstance().promoCodeResponse.promoCode)
            }
        }

        return totalSumCents.toFloat()
    }

    @JvmStatic
    fun categoryDiscountCentsValue(menuItemBean: MenuItemBean, orderedAddons: List<MenuAddonBean.MenuAddonItem>, discount: Int, quantity: Int): Double {
        // Gives the cents saved by the category discount on one item with its addons, multiplied
        // by the quantity.
        return (menuItemBean.getPriceWithAddonWithoutDiscountCents(orderedAddons) - menuItemBean.getPriceWithAddonWithDiscountCents(orderedAddons, discount)) * quantity
    }

    @JvmStatic
    fun specialOfferDiscountCentsValue(orderedMenu: ArrayList<MenuCategoryBean>?): Double {
        var savedCents = 0.0

        if (orderedMenu != null && !orderedMenu.isEmpty()) {
            // The special-offer saving is the total without any offer or promo minus the total
            // with the offer only. A null or empty list gives 0.
            val sumWithoutSpecialOffer = calculateTotalInCents(orderedMenu, false, false)
            val sumWithSpecialOffer = calculateTotalInCents(orderedMenu, true, false)

            savedCents = (sumWithoutSpecialOffer - sumWithSpecialOffer).toDouble()
        }

        return savedCents
    }

    @JvmStatic
    fun promoCodeCentsValue(orderedMenu: ArrayList<MenuCategoryBean>?): Double {
        var savedCents = 0.0

        if (orderedMenu != null && !orderedMenu.isEmpty()) {
            // The promo saving is measured on top of the special offer; in the example above it is
            // 2700 - 2565 = 135 cents.
            val sumWithoutPromoCode = calculateTotalInCents(orderedMenu, true, false)
            val sumWithPromoCode = calculateTotalInCents(orderedMenu, true, true)

            savedCents = (sumWithoutPromoCode - sumWithPromoCode).toDouble()
        }

        return savedCents
    }
}
