package com.jalnetro.jalnetro.beans;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.RestaurantDeliveryInfoBean;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * A restaurant of the family as the server sends it, plus the state the client adds after loading
 * (special offers, delivery info, distance to the user, delivery price mode).
 * Opening and delivery hours are weekly tables indexed 0 = Monday ... 6 = Sunday. All times are
 * milliseconds since local midnight. A day whose closing time is earlier than its opening time
 * closes after midnight: its closing time is then given as more than one day (02:00 is 26:00).
 */
public class RestaurantBean {

    /**
     * Added to a closing time that falls after midnight, and subtracted again when yesterday's
     * hours are compared with a time of today.
     */
    private static final int DAY = Util.DATE_LENGTH;
    private static final int MINUTE = 60 * 1000;

    @SerializedName("Id")
    private long id;
    @SerializedName("Name")
    private String name = "";
    /** Currency shown with prices ("£", "€", "DKK"...). */
    @SerializedName("Currency")
    private String currency = "";
    @SerializedName("ISOCurrencyCode")
    private String isoCurrencyCode = "";
    @SerializedName("CountryId")
    private int countryId;
    @SerializedName("Country")
    private Country country;
    @SerializedName("DiscountMassages")
    private ArrayList<DiscountMassageBean> discountMassages;
    /** Basket amount (currency units) from which delivery is free; 0 or less: none. */
    @SerializedName("FreeDeliveryAmount")
    private float freeDeliveryAmount;
    @SerializedName("DeliveryFee")
    private float deliveryFee;
    @SerializedName("Longitude")
    private double longitude;
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("CanTakeaway")
    private boolean canTakeaway;
    @SerializedName("CanDelivery")
    private boolean canDelivery;
    /** Minutes before the delivery closing time when "last orders" start. */
    @SerializedName("DeliveryTime")
    private int deliveryTime;
    /** Minutes before the closing time when takeaway "last orders" start. */
    @SerializedName("TakeAwayTime")
    private int takeAwayTime;
    /** Minutes before the delivery closing time after which no delivery order is taken; null or negative: none. */
    @SerializedName("LastDeliveryTime")
    private Integer lastDeliveryTime;
    /** Minutes before the closing time after which no takeaway order is taken; null or negative: none. */
    @SerializedName("LastTakeAwayTime")
    private Integer lastTakeAwayTime;
    @SerializedName("TemporaryClosing")
    private TemporaryClosing[] temporaryClosing;
    @SerializedName("OpenTime")
    private OpenTime[] openTime = closedWeek();
    /** Delivery hours; an empty table means no delivery on any day. */
    @SerializedName("DeliveryTimeTable")
    private OpenTime[] deliveryTimeTable = new OpenTime[0];

    // Set by the client after loading
    private transient ArrayList<SpecialOffer> specialOffers;
    private transient RestaurantDeliveryInfoBean restaurantDeliveryInfoBean;
    /** In km; negative while unknown. */
    private transient double distanceToUser = -1;
    private transient int deliveryPriceModeId;

    public long getId() { return id; }
    public String getName() { return name; }
    public String getCurrency() { return currency; }
    public String getISOCurrencyCode() { return isoCurrencyCode; }
    public int getCountryId() { return countryId; }
    public Country getCountry() { return country; }
    public ArrayList<DiscountMassageBean> getDiscountMassages() { return discountMassages; }
    public float getFreeDeliveryAmount() { return freeDeliveryAmount; }
    public float getDeliveryFee() { return deliveryFee; }
    public double getLongitude() { return longitude; }
    public double getLatitude() { return latitude; }
    public boolean isCanTakeaway() { return canTakeaway; }
    public boolean isCanDelivery() { return canDelivery; }
    public int getDeliveryTime() { return deliveryTime; }
    public int getTakeAwayTime() { return takeAwayTime; }
    public Integer getLastDeliveryTime() { return lastDeliveryTime; }
    public Integer getLastTakeAwayTime() { return lastTakeAwayTime; }
    public TemporaryClosing[] getTemporaryClosing() { return temporaryClosing; }
    public OpenTime[] getOpenTime() { return openTime; }
    public OpenTime[] getDeliveryTimeTable() { return deliveryTimeTable; }

    public ArrayList<SpecialOffer> getSpecialOffers() { return specialOffers; }
    public void setSpecialOffers(ArrayList<SpecialOffer> specialOffers) { this.specialOffers = specialOffers; }
    public RestaurantDeliveryInfoBean getRestaurantDeliveryInfoBean() { return restaurantDeliveryInfoBean; }
    public void setRestaurantDeliveryInfoBean(RestaurantDeliveryInfoBean bean) { this.restaurantDeliveryInfoBean = bean; }
    public double getDistanceToUser() { return distanceToUser; }
    public void setDistanceToUser(double distanceToUser) { this.distanceToUser = distanceToUser; }
    public int getDeliveryPriceModeId() { return deliveryPriceModeId; }
    public void setDeliveryPriceModeId(int deliveryPriceModeId) { this.deliveryPriceModeId = deliveryPriceModeId; }

    /** Today's index in the week tables, 0 = Monday. */
    public int indexCurrentDay() {
        return RestaurantUtils.indexCurrentDay();
    }

    /** True while yesterday's opening hours run past midnight and are still in effect. */
    public boolean isNeedCheckPrevDay() {
        // True until yesterday's closing time minus one day: a closing time of 26:00 keeps this
        // true until 02:00.
        return inYesterdayHours(openTime, RestaurantUtils.getTimeNowMils());
    }

    public int todayOpenHoursFromInMills() { return todayStart(openTime); }
    public int todayOpenHourToInMills() { return todayEnd(openTime); }
    public int yesterdayOpenHourToMillis() { return yesterdayEnd(openTime); }
    public int getDeliveryTimeFromInt() { return todayStart(deliveryTimeTable); }
    public int getDeliveryTimeToInt() { return todayEnd(deliveryTimeTable); }
    /**
     * Same value as getDeliveryTimeToInt.
     */
    public int todayDeliveryHoursToInMills() { return todayEnd(deliveryTimeTable); }
    public int yesterdayDeliveryTimeToMillis() { return yesterdayEnd(deliveryTimeTable); }

    /** Last time today a takeaway order is taken. */
    public int todayPossibleTakeawayTime() {
        // minutes() turns null or negative into 0, so with no last-order time this is the closing
        // time. Example: closing at 23:00 with 30 minutes gives 22:30.
        return todayEnd(openTime) - minutes(lastTakeAwayTime);
    }

    /** Last time today a delivery order is taken. */
    public int todayPossibleDeliveryTime() {
        return todayEnd(deliveryTimeTable) - minutes(lastDeliveryTime);
    }

    /**
     * Null when a takeaway order for the given time of today can be taken: within yesterday's
     * hours that run past midnight, or before today's last takeaway order time (also before
     * opening, as a pre-order). Otherwise the reason as a text.
     */
    public String checkOpenCloseRestaurant(Context context, int timeMillis) {
        // fromOpening is false, so a takeaway time before opening is accepted.
        return isWithinHours(openTime, timeMillis, false, minutes(lastTakeAwayTime)) ? null : closedText(context, openTime);
    }

    /** Null when delivery runs at the given time of today, up to the last delivery order time; otherwise the reason. */
    public String isDeliveryTimeValid(int timeMillis, Context context) {
        // fromOpening is true, so a delivery time before delivery starts is refused.
        return isWithinHours(deliveryTimeTable, timeMillis, true, minutes(lastDeliveryTime)) ? null : closedText(context, deliveryTimeTable);
    }

    /** Index of the next day with opening hours: today while its orders are still taken, else the next open day. */
    public int openDayIndex() {
        int today = indexCurrentDay();
        // This checks the current time; before opening it still counts as today.
        if (isWithinHours(openTime, RestaurantUtils.getTimeNowMils(), false, minutes(lastTakeAwayTime))) {
            return today;
        }
        // i runs up to 7, so when no other day is open, today is checked again as next week's day.
        for (int i = 1; i <= 7; i++) {
            if (isOpen(day(openTime, (today + i) % 7))) {
                return (today + i) % 7;
            }
        }
        // No open day in the whole week, or no table at all: today.
        return today;
    }

    private boolean isWithinHours(OpenTime[] table, int time, boolean fromOpening, int lastOrders) {
        // Yesterday's end is moved into today's terms (26:00 minus one day is 02:00) before the
        // last-order margin is taken off. A time before that passes even when today is closed.
        if (inYesterdayHours(table, time) && time < yesterdayEnd(table) - DAY - lastOrders) {
            return true;
        }
        OpenTime today = day(table, indexCurrentDay());
        // The end is exclusive. With closing at 22:00 and 15 minutes of last orders, 21:44 passes
        // and 21:45 does not.
        return isOpen(today) && (!fromOpening || time >= today.getOpenHourFrom()) && time < today.getOpenHourToMillis() - lastOrders;
    }

    private String closedText(Context context, OpenTime[] table) {
        // closed_for_orders when today has hours but the time falls outside them; closed_today
        // when today is closed or has no entry.
        return context.getString(isOpen(day(table, indexCurrentDay())) ? R.string.closed_for_orders : R.string.closed_today);
    }

    private boolean inYesterdayHours(OpenTime[] table, int time) {
        int end = yesterdayEnd(table);
        // Only hours that end more than one day after midnight reach into today.
        return end > DAY && time < end - DAY;
    }

    /** Yesterday's closing time (more than one day past midnight), 0 when yesterday was closed. */
    private int yesterdayEnd(OpenTime[] table) {
        // Adding 6 modulo 7 gives the previous day without going negative: Monday (0) gives Sunday
        // (6).
        OpenTime yesterday = day(table, (indexCurrentDay() + 6) % 7);
        return isOpen(yesterday) ? yesterday.getOpenHourToMillis() : 0;
    }

    private int todayStart(OpenTime[] table) {
        OpenTime today = day(table, indexCurrentDay());
        // The closed flag is not checked, so a closed day gives its stored opening time. A missing
        // day gives 0.
        return today != null ? today.getOpenHourFrom() : 0;
    }

    /** Closing time of the hours in effect now: yesterday's while they last, else today's; the opening time on a closed day. */
    private int todayEnd(OpenTime[] table) {
        if (inYesterdayHours(table, RestaurantUtils.getTimeNowMils())) {
            // Brought into today's terms: 26:00 becomes 02:00.
            return yesterdayEnd(table) - DAY;
        }
        OpenTime today = day(table, indexCurrentDay());
        // A closed day ends at its own opening time, so no order time fits.
        return isOpen(today) ? today.getOpenHourToMillis() : todayStart(table);
    }

    private static OpenTime day(OpenTime[] table, int index) {
        // Null for a null table or an index past its end, as with the empty delivery table.
        return table != null && index < table.length ? table[index] : null;
    }

    private static boolean isOpen(OpenTime day) {
        return day != null && !day.isClosed();
    }

    private static int minutes(Integer value) {
        // Null, zero and negative all mean no last-order margin. Example: 20 gives 1,200,000 ms.
        return value != null && value > 0 ? value * MINUTE : 0;
    }

    private static OpenTime[] closedWeek() {
        OpenTime[] week = new OpenTime[7];
        for (int i = 0; i < week.length; i++) {
            // Both times start as the same string, so each default day counts as closed.
            week[i] = new OpenTime();
        }
        return week;
    }

    /** Hours of one week day as "HH:mm". A day flagged closed, or with equal times, is closed. */
    public static class OpenTime {
        @SerializedName("OpenHourFrom")
        private String openHourFrom = "";
        @SerializedName("OpenHourTo")
        private String openHourTo = "";
        @SerializedName("IsClosed")
        private boolean closed;

        public int getOpenHourFrom() { return Util.parseTime(openHourFrom); }
        public String getOpenHourFromString() { return openHourFrom; }
        public String getOpenHourToString() { return openHourTo; }

        public boolean isClosed() {
            // Because equal times mean closed, an all-day opening cannot be written as 00:00 to
            // 00:00.
            return closed || getOpenHourFrom() == Util.parseTime(openHourTo);
        }

        /** Closing time; one day is added when it is earlier than the opening time. */
        int getOpenHourToMillis() {
            int to = Util.parseTime(openHourTo);
            // Example: 18:00 to 02:00 gives 26:00. Equal times are left as they are, since such a
            // day counts as closed.
            return to < getOpenHourFrom() ? to + DAY : to;
        }
    }

    /** A vacation from ClosedFrom to ClosedTo ("yyyy-MM-dd", reopening on ClosedTo), with a message. */
    public static class TemporaryClosing {
        @SerializedName("ClosedFrom")
        private String closedFrom;
        @SerializedName("ClosedTo")
        private String closedTo;
        @SerializedName("MessageHeader")
        private String messageHeader;
        @SerializedName("Message")
        private String message;

        public Date getClosedFromDate() { return Util.parseDate(closedFrom); }
        public Date getClosedToDate() { return Util.parseDate(closedTo); }
        public long getClosedToLong() { return Util.parseClosingTime(closedTo); }
        public String getMessageHeader() { return messageHeader; }
        public String getMessage() { return message; }
    }

    /** Country code: "DK", "UK", "IE", "DE"... */
    public static class Country {
        @SerializedName("Code")
        private String code;

        public String getCode() { return code; }
    }
}
