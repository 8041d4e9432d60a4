/*
 * Checks the opening-hour logic of RestaurantUtils and RestaurantBean against restaurants built
 * from JSON with Gson, with no network or UI. The helpers at the bottom build the JSON: day gives
 * one OpenTime entry, week repeats it for seven days, vacation adds a TemporaryClosing range
 * counted from today, and restaurant wraps it all into a bean. Some cases pass an explicit time of
 * day. The others read the real clock through getTimeNowMils or index the week with
 * indexCurrentDay, so their expected text follows the current weekday.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/** RestaurantBean's opening-hour rules as RestaurantUtils reads them; times of day in ms. */
public class OpeningHoursTest extends AppTest {

    /**
     * Times of day are plain ms since midnight, so 21 * HOUR + 40 * MIN stands for 21:40.
     */
    private static final int MIN = 60 * 1000;
    private static final int HOUR = 60 * MIN;
    private static final String ALL_DAY = day("00:00", "24:00");
    private static final String CLOSED = "{\"IsClosed\":true}";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void openClosedAndClosedToday() {
        RestaurantBean open = restaurant(week(ALL_DAY), "");
        assertTrue(RestaurantUtils.isOpenNow(open, context));
        assertEquals("00:00 - 24:00", RestaurantUtils.getOpeningStatus(open, context));
        assertTrue(RestaurantUtils.isRestaurantClosed(restaurant(week(CLOSED), ""), context, RestaurantUtils.getTimeNowMils()));

        String[] days = week(ALL_DAY);
        // Only today's entry is closed, so the status points to the next day's opening time,
        // 00:00.
        days[RestaurantUtils.indexCurrentDay()] = CLOSED;
        assertEquals(context.getString(R.string.closed_for_orders) + " " + context.getString(R.string.visit_us_tomorrow, "00:00"),
                RestaurantUtils.getOpeningStatus(restaurant(days, ""), context));
    }

    @Test
    public void opensLaterTodayIsAPreOrder() {
        RestaurantBean bean = restaurant(week(day("10:00", "22:00")), ",\"DeliveryTimeTable\":" + Arrays.toString(week(day("11:00", "21:00"))));
        // At 08:00 the restaurant has not opened yet (it opens at 10:00), so an order placed now
        // is a pre-order.
        assertTrue(RestaurantUtils.isPreOrder(bean, context, 8 * HOUR, true, false));
        // At 12:00 takeaway is already open, so it is not "open later".
        assertFalse(RestaurantUtils.checkIsTakeAwayOpenLater(bean, context, 12 * HOUR));
        // Delivery runs from 11:00, so at 10:30 it still opens later, while at 12:00 it is already
        // running.
        assertTrue(RestaurantUtils.checkIsDeliveryOpenLater(bean, context, 10 * HOUR + 30 * MIN));
        assertFalse(RestaurantUtils.checkIsDeliveryOpenLater(bean, context, 12 * HOUR));
    }

    @Test
    public void lastOrders() {
        RestaurantBean bean = restaurant(week(day("10:00", "22:00")), ",\"LastTakeAwayTime\":15");
        // Closing is at 22:00 and last takeaway orders fall 15 minutes before it. 21:40 is 20
        // minutes out and still accepted (null). 21:50 is only 10 minutes out and refused.
        assertNull(bean.checkOpenCloseRestaurant(context, 21 * HOUR + 40 * MIN));
        assertEquals(context.getString(R.string.closed_for_orders), bean.checkOpenCloseRestaurant(context, 21 * HOUR + 50 * MIN));

        // Closes ten minutes from now (a minute may pass), last orders from twenty minutes before.
        int now = RestaurantUtils.getTimeNowMils();
        String hours = day(Util.millisTimeToStr(now - 2 * HOUR), Util.millisTimeToStr(now + 10 * MIN));
        String status = RestaurantUtils.getOpeningStatus(restaurant(week(hours), ",\"LastTakeAwayTime\":0"), context);
        assertTrue(status, status.equals(context.getString(R.string.closing_for_order, "11"))
                || status.equals(context.getString(R.string.closing_for_order, "10")));
    }

    @Test
    public void yesterdaysHoursPastMidnightStillCount() {
        String[] days = week(CLOSED);
        // (i + 6) % 7 is the previous weekday and wraps index 0 round to 6; every other day, today
        // included, stays closed.
        days[(RestaurantUtils.indexCurrentDay() + 6) % 7] = day("18:00", "02:00");
        RestaurantBean bean = restaurant(days, ",\"DeliveryTimeTable\":" + Arrays.toString(days));
        // At 01:00 yesterday's 18:00 to 02:00 span still covers now, so no closure is reported. At
        // 03:00 that span has ended and today has none, for both the opening check and the
        // delivery timetable.
        assertNull(bean.checkOpenCloseRestaurant(context, HOUR));
        assertEquals(context.getString(R.string.closed_today), bean.checkOpenCloseRestaurant(context, 3 * HOUR));
        assertEquals(context.getString(R.string.closed_today), bean.isDeliveryTimeValid(3 * HOUR, context));
    }

    @Test
    public void vacationClosesAndSaysWhenItReopens() {
        // The closure runs from yesterday to the day after tomorrow, so today falls inside it
        // despite all-day hours. The status shows the MessageHeader, then the ClosedTo date in
        // dd/MM/yyyy.
        RestaurantBean away = restaurant(week(ALL_DAY), vacation(-1, 2));
        assertFalse(RestaurantUtils.isOpenNow(away, context));
        assertEquals("Away\n" + context.getString(R.string.open_again_on, date(2, "dd/MM/yyyy")),
                RestaurantUtils.getOpeningStatus(away, context));
        // A range that ended yesterday no longer closes anything.
        assertTrue(RestaurantUtils.isOpenNow(restaurant(week(ALL_DAY), vacation(-5, -1)), context));
    }

    /**
     * Returns a fragment that begins with a comma, for restaurant's extra argument; both dates are
     * yyyy-MM-dd, counted in days from today.
     */
    private static String vacation(int fromDay, int toDay) {
        return ",\"TemporaryClosing\":[{\"ClosedFrom\":\"" + date(fromDay, "yyyy-MM-dd") + "\",\"ClosedTo\":\""
                + date(toDay, "yyyy-MM-dd") + "\",\"MessageHeader\":\"Away\"}]";
    }

    /**
     * Shifts today's date on the default calendar by the given number of days and formats it; -1
     * gives yesterday and 2 the day after tomorrow.
     */
    private static String date(int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    private static String day(String from, String to) {
        return "{\"OpenHourFrom\":\"" + from + "\",\"OpenHourTo\":\"" + to + "\"}";
    }

    /**
     * Arrays.toString of the result gives "[a, b, ...]", which is a valid JSON array because each
     * entry is a JSON object.
     */
    private static String[] week(String day) {
        String[] days = new String[7];
        Arrays.fill(days, day);
        return days;
    }

    /**
     * extra is spliced in just before the closing brace, so it must be empty or start with a
     * comma. Every restaurant built here can take away and deliver, with TakeAwayTime 20.
     */
    private static RestaurantBean restaurant(String[] openTime, String extra) {
        return new Gson().fromJson("{\"CanTakeaway\":true,\"CanDelivery\":true,\"TakeAwayTime\":20,\"OpenTime\":"
                + Arrays.toString(openTime) + extra + "}", RestaurantBean.class);
    }
}
