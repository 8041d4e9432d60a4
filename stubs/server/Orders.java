/*
 * Part of the stand-in for the ordering backend (see BackendServer): prices an order from the
 * restaurant's menu the way the app does (price levels, addons, category discount, special offer,
 * promo code), checks its payment, and stores it with the user.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.LongSupplier;

import static server.BackendServer.find;
import static server.BackendServer.list;

final class Orders {

    /** CreateOrderBean error code that asks for 3-D Secure verification of NonceFor3Ds. */
    static final int THREE_D_SECURE_REQUIRED = 4010;
    private static final int CARD = 0;
    private static final int MOBILE_PAY = 2;
    private static final int PAYPAL = 3;
    private static final DateTimeFormatter CREATION_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter READY_TIME = DateTimeFormatter.ofPattern("HH:mm");

    private Orders() {
    }

    /** A payment method's fee for an amount (currency units): FeePercent of it plus FeeFixed, to the cent. */
    static double fee(JsonObject method, double amount) {
        return BigDecimal.valueOf(amount * num(method, "FeePercent") / 100 + num(method, "FeeFixed"))
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Checks and stores the order (NewOrderBean JSON) of the user; answers CreateOrderBean JSON. */
    static JsonObject place(JsonObject data, JsonObject user, JsonObject restaurant, JsonObject order, LongSupplier nextId) {
        JsonObject stored = new JsonObject();
        long totalCents;
        try {
            totalCents = price(data, restaurant, order, stored);
        } catch (IllegalArgumentException e) {
            return refusal(e.getMessage());
        }
        double amount;
        try {
            amount = Double.parseDouble(String.valueOf(str(order, "Amount")));
        } catch (NumberFormatException e) {
            return refusal("The order has no amount");
        }
        if (Math.abs(Math.round(amount * 100) - totalCents) > 1) {
            return refusal(String.format("The amount %.2f does not match the menu prices (%.2f)", amount, totalCents / 100.0));
        }
        JsonObject method = null;
        for (JsonElement element : list(restaurant, "PaymentMethods")) {
            JsonObject candidate = element.getAsJsonObject();
            if (lng(candidate, "PaymentTypeId") == lng(order, "PaymentTypeId") && lng(candidate, "PaidBy") == lng(order, "PaidBy")) {
                method = candidate;
            }
        }
        if (method == null) {
            return refusal("This payment method is not taken by the restaurant");
        }
        int paidBy = (int) lng(method, "PaidBy");
        String nonce = str(order, "PaymentMethodNonce");
        if (paidBy == CARD) {
            JsonObject card = user.getAsJsonObject("CreditCard");
            if (card == null || str(card, "Token") == null || !str(card, "Token").equals(str(order, "PaymentMethodToken"))) {
                return refusal("The card is not saved for this user");
            }
            if (empty(nonce)) {
                return refusal("The card payment was not authorized");
            }
            if (empty(str(order, "Cvv"))) {
                return refusal("The card's CVV is missing");
            }
            if (bool(card, "ThreeDSecureRequired") && !bool(order, "ThreeDs")) {
                JsonObject answer = refusal("The card needs 3-D Secure verification");
                answer.addProperty("ErrorCode", THREE_D_SECURE_REQUIRED);
                answer.addProperty("NonceFor3Ds", nonce);
                return answer;
            }
        } else if (paidBy == PAYPAL && empty(nonce) || paidBy == MOBILE_PAY && empty(str(order, "MobilePayTransactionId"))) {
            return refusal("The payment was not authorized");
        }

        boolean delivery = bool(order, "IsDelivery");
        if (delivery && !bool(restaurant, "CanDelivery")) {
            return refusal("The restaurant does not deliver");
        }
        double deliveryAmount = delivery ? num(order, "DeliveryAmount") : 0;
        String comment = str(order, "CustomizeOrder");
        stored.addProperty("OrderId", nextId.getAsLong());
        stored.addProperty("RestaurantId", lng(restaurant, "Id"));
        LocalDateTime now = LocalDateTime.now();
        stored.addProperty("CreationDate", now.format(CREATION_DATE));
        // An ASAP order is ready the restaurant's takeaway (or delivery) time after it is placed.
        stored.addProperty("PickupTime", bool(order, "Asap")
                ? now.plusMinutes(lng(restaurant, delivery ? "DeliveryTime" : "TakeAwayTime")).format(READY_TIME)
                : str(order, "PickupTime"));
        stored.addProperty("IsDelivery", delivery);
        stored.addProperty("IsTakeaway", bool(order, "IsTakeaway"));
        stored.addProperty("DeliveryPhone", str(order, "DeliveryPhone"));
        stored.addProperty("IsCanceled", false);
        stored.addProperty("Delay", 0);
        // The app escapes the comment's quotes.
        stored.addProperty("CustomizeOrder", comment == null ? "" : comment.replace("\\\"", "\""));
        stored.addProperty("TotalAmount", BigDecimal.valueOf(totalCents).movePointLeft(2).add(BigDecimal.valueOf(deliveryAmount)).doubleValue());
        stored.addProperty("PaymentFee", fee(method, amount));
        stored.addProperty("DeliveryAmount", deliveryAmount);
        stored.addProperty("Refund", 0);
        stored.addProperty("PaymentType", paidBy);
        stored.addProperty("PaymentSubType", str(method, "SubType"));
        list(user, "Orders").add(stored);
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", true);
        return answer;
    }

    /**
     * The order's total in cents as the app computes it; fills the stored order's categories,
     * special offer and promo code.
     */
    private static long price(JsonObject data, JsonObject restaurant, JsonObject order, JsonObject stored) {
        JsonArray menu = list(restaurant, "Menu");
        Map<Long, JsonArray> itemsByCategory = new LinkedHashMap<>();
        long total = 0;
        for (JsonElement element : list(order, "Items")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject category = null;
            JsonObject dish = null;
            for (JsonElement candidate : menu) {
                dish = find(list(candidate.getAsJsonObject(), "MenuItems"), "RestaurantMenuItemId", lng(item, "Id"));
                if (dish != null) {
                    category = candidate.getAsJsonObject();
                    break;
                }
            }
            if (dish == null) {
                throw new IllegalArgumentException("Item " + lng(item, "Id") + " is not on the menu");
            }
            long quantity = lng(item, "Qty");
            if (quantity <= 0) {
                throw new IllegalArgumentException("No quantity for " + str(dish, "Title"));
            }
            // A dish's own addon groups, else its category's.
            JsonArray groups = list(dish, "MenuAddons").size() > 0 ? list(dish, "MenuAddons") : list(category, "MenuAddons");
            JsonObject[] chosen = new JsonObject[list(item, "Addons").size()];
            JsonObject levelAddon = null;
            for (int i = 0; i < chosen.length; i++) {
                long id = lng(list(item, "Addons").get(i).getAsJsonObject(), "Id");
                for (JsonElement group : groups) {
                    JsonObject addon = find(list(group.getAsJsonObject(), "MenuAddonItems"), "RestaurantMenuAddonItemId", id);
                    if (addon != null) {
                        chosen[i] = addon;
                        levelAddon = bool(group.getAsJsonObject(), "PriceLevelOne") ? addon : levelAddon;
                    }
                }
                if (chosen[i] == null) {
                    throw new IllegalArgumentException("Addon " + id + " is not offered with " + str(dish, "Title"));
                }
            }
            // A price-level addon sets the dish's price level; the other addons are priced at it.
            int level = levelAddon == null ? -1 : (int) lng(levelAddon, "OrderBy") - 1;
            long cents = Math.round(levelPrice(dish, level) * 100);
            JsonArray addons = new JsonArray();
            for (JsonObject addon : chosen) {
                double price = addon == levelAddon ? levelPrice(dish, level) : levelPrice(addon, level);
                cents += addon == levelAddon ? 0 : Math.round(price * 100);
                JsonObject line = idAndTitle(addon, "RestaurantMenuAddonItemId");
                line.addProperty("Price", price);
                addons.add(line);
            }
            long unitCents = Math.round(cents - lng(category, "Discount") * cents / 100.0);
            total += quantity * unitCents;
            JsonObject line = idAndTitle(dish, "RestaurantMenuItemId");
            line.addProperty("Qty", quantity);
            line.addProperty("Price", unitCents / 100.0);
            line.add("Addons", addons);
            itemsByCategory.computeIfAbsent(lng(category, "Id"), id -> new JsonArray()).add(line);
        }
        if (itemsByCategory.isEmpty()) {
            throw new IllegalArgumentException("The order has no items");
        }
        JsonArray categories = new JsonArray();
        for (JsonElement element : menu) {
            JsonArray items = itemsByCategory.get(lng(element.getAsJsonObject(), "Id"));
            if (items != null) {
                JsonObject category = idAndTitle(element.getAsJsonObject(), "Id");
                category.add("Items", items);
                categories.add(category);
            }
        }
        stored.add("Categories", categories);

        // Only the restaurant's first offer counts: a percent discount from its minimum amount.
        JsonArray offers = list(restaurant, "SpecialOffers");
        JsonObject offer = offers.size() > 0 ? offers.get(0).getAsJsonObject() : null;
        if (offer != null && lng(offer, "OfferTypeId") == 2 && total >= (float) num(offer, "MinimumAmount") * 100) {
            long discounted = percentOff(total, lng(offer, "DiscountPercent"));
            stored.addProperty("SpecialOfferTypeId", 2);
            stored.addProperty("SpecialOfferDiscountPercent", lng(offer, "DiscountPercent"));
            stored.addProperty("SpecialOfferDiscountAmount", (total - discounted) / 100.0);
            total = discounted;
        }
        // The promo code comes after the offer, on the reduced total.
        if (order.has("PromoCodeId") && !order.get("PromoCodeId").isJsonNull()) {
            JsonObject promo = find(list(data, "PromoCodes"), "Id", lng(order, "PromoCodeId"));
            if (promo == null) {
                throw new IllegalArgumentException("Unknown promo code");
            }
            stored.addProperty("PromoCode", str(promo, "Code"));
            stored.addProperty("PromoCodeDiscountPercent", str(promo, "DiscountPercent"));
            total = percentOff(total, lng(promo, "DiscountPercent"));
        }
        return total;
    }

    /** The price at a level (0 = first) when the item or addon has one there, else its own price. */
    private static double levelPrice(JsonObject priced, int level) {
        JsonArray levels = list(priced, "PriceLevels");
        return level >= 0 && level < levels.size() ? levels.get(level).getAsDouble() : num(priced, "Price");
    }

    /** Cents less a whole percent, rounded half up to whole cents. */
    private static long percentOff(long cents, long percent) {
        return BigDecimal.valueOf(cents - percent * cents / 100.0).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    private static JsonObject idAndTitle(JsonObject source, String idKey) {
        JsonObject object = new JsonObject();
        object.addProperty("Id", lng(source, idKey));
        object.addProperty("Title", str(source, "Title"));
        return object;
    }

    private static JsonObject refusal(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", false);
        answer.addProperty("Error", error);
        return answer;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static long lng(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    static double num(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    static boolean bool(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }
}
