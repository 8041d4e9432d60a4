package com.jalnetro.jalnetro.other;

import com.jalnetro.jalnetro.beans.response.UserAddressesBean;

/**
 * Delivery price modes and the address lines sent with a zone-based delivery order.
 */
public class DeliveryUtils {

    /** The family's delivery price mode in which the price follows the delivery zone of an address. */
    public static final int ZONE_BASE_DELIVERY_PRICE_MODE = 2;

    /**
     * Only mode 2 is zone based; any other id, including 0, is not.
     */
    public static boolean isZoneBaseDeliveryMode(int deliveryPriceModeId) {
        return deliveryPriceModeId == ZONE_BASE_DELIVERY_PRICE_MODE;
    }

    /** Street and house number, e.g. "High Street 12"; "" without an address. */
    public static String createZoneBaseAddress1(UserAddressesBean address) {
        return address == null ? "" : join(address.getStreet(), address.getHouseNumber());
    }

    /** Postcode and city, e.g. "2100 Copenhagen"; "" without an address. */
    public static String createZoneBaseAddress2(UserAddressesBean address) {
        return address == null ? "" : join(address.getZipCode(), address.getCity());
    }

    private static String join(String first, String second) {
        // A missing part leaves no stray space: "High Street" with no number gives "High Street",
        // and both null give "".
        return ((first == null ? "" : first) + " " + (second == null ? "" : second)).trim();
    }
}
