/*
 * Answers, for a RestaurantBean, whether takeaway or delivery is open now, opens later today, is
 * in its last-orders window or is suspended by a temporary closing, and builds the matching status
 * strings from string resources. All times of day are Int milliseconds since midnight, with "now"
 * taken from getTimeNowMils, and day indexes run Monday 0 to Sunday 6. The status builders test
 * vacation first, then closed, then pre-order or last orders, and fall back to today's hours. It
 * also stores each restaurant's distance to the user, sorts restaurant lists by name, distance and
 * availability, and splits millisecond times into hours and minutes.
 */
@file:JvmName("RestaurantUtils")

package com.jalnetro.jalnetro.other

import android.content.Context
import android.location.Location

import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.RestaurantBean

import org.jetbrains.annotations.Contract

import java.math.BigDecimal
import java.util.Calendar
import java.util.Collections

/**
 * Turns the bean's minute fields (deliveryTime, takeAwayTime) into the same millisecond-of-day
 * scale as getTimeNowMils.
 */
const val MIN_IN_MILS = 60 * 1000 // minute in milliseconds

// True when the requested mode (takeaway or delivery) only opens later today
@Contract("_, false, false -> false")
fun isPreOrder(restaurantBean: RestaurantBean?, context: Context, orderPickupTimeMillis: Int, isTakeaway: Boolean, isDelivery: Boolean): Boolean {
    // A null bean gives false; the takeaway check runs only when isTakeaway is set, and the
    // delivery check runs only when the takeaway side did not already return true.
    return restaurantBean != null && (isTakeaway && checkIsTakeAwayOpenLater(restaurantBean, context, orderPickupTimeMillis) || isDelivery && checkIsDeliveryOpenLater(restaurantBean, context, orderPickupTimeMillis))
}

/**
 * True only when checkOpenCloseRestaurant returns null, today's from and to times differ (equal
 * values count as no hours) and the pickup time is before today's opening. With
 * isNeedCheckPrevDay, the pickup time must also be past yesterday's closing, so a time still
 * inside yesterday's late window is not a pre-order.
 */
fun checkIsTakeAwayOpenLater(restaurantBean: RestaurantBean?, context: Context, orderPickupTimeMillis: Int): Boolean {
    return if (restaurantBean != null) {
        if (restaurantBean.isNeedCheckPrevDay) {
            restaurantBean.checkOpenCloseRestaurant(context, orderPickupTimeMillis) == null && restaurantBean.todayOpenHoursFromInMills() != restaurantBean.todayOpenHourToInMills() && orderPickupTimeMillis > restaurantBean.yesterdayOpenHourToMillis() && orderPickupTimeMillis < restaurantBean.todayOpenHoursFromInMills()
        } else {
            restaurantBean.checkOpenCloseRestaurant(context, orderPickupTimeMillis) == null && restaurantBean.todayOpenHoursFromInMills() != restaurantBean.todayOpenHourToInMills() && orderPickupTimeMillis < restaurantBean.todayOpenHoursFromInMills()
        }
    } else {
        false
    }
}

/**
 * Same test as the takeaway version but for delivery: it also needs isCanDelivery and compares
 * against deliveryTimeFromInt and deliveryTimeToInt and yesterday's delivery end.
 */
fun checkIsDeliveryOpenLater(restaurantBean: RestaurantBean?, context: Context, orderPickupTimeMillis: Int): Boolean {
    return if (restaurantBean != null) {
        if (restaurantBean.isNeedCheckPrevDay) {
            restaurantBean.checkOpenCloseRestaurant(context, orderPickupTimeMillis) == null && restaurantBean.isCanDelivery && restaurantBean.deliveryTimeFromInt != restaurantBean.deliveryTimeToInt && orderPickupTimeMillis > restaurantBean.yesterdayDeliveryTimeToMillis() && orderPickupTimeMillis < restaurantBean.deliveryTimeFromInt
        } else {
            restaurantBean.checkOpenCloseRestaurant(context, orderPickupTimeMillis) == null && restaurantBean.isCanDelivery && restaurantBean.deliveryTimeFromInt != restaurantBean.deliveryTimeToInt && orderPickupTimeMillis < restaurantBean.deliveryTimeFromInt
        }
    } else {
        false
    }
}

fun isDeliveryAvailableNow(restaurantBean: RestaurantBean?, context: Context, orderPickupTimeMillis: Int): Boolean {
    // isDeliveryTimeValid returning null is taken as valid.
    return restaurantBean != null && restaurantBean.isCanDelivery && restaurantBean.isDeliveryTimeValid(orderPickupTimeMillis, context) == null
}

/**
 * An empty or missing table gives false; the first day not marked closed gives true.
 */
fun isDeliveryPossibleInSomeDay(restaurantBean: RestaurantBean?): Boolean {
    if (restaurantBean != null)
        if (restaurantBean.deliveryTimeTable.size > 0) {
            for (day in restaurantBean.deliveryTimeTable) {
                if (!day.isClosed) {
                    return true
                }
            }
        }
    return false
}

/**
 * Collection needs the takeaway flag plus every condition of isOpenToday.
 */
fun isCollectionAvailableNow(restaurantBean: RestaurantBean?, context: Context, orderPickupTimeMillis: Int): Boolean {
    return restaurantBean != null && restaurantBean.isCanTakeaway && isOpenToday(restaurantBean, context, orderPickupTimeMillis)
}

/**
 * A null bean counts as closed.
 */
fun isRestaurantClosed(restaurantBean: RestaurantBean?, context: Context, orderPickupTimeMills: Int): Boolean {
    return if (restaurantBean != null) {
        !isOpenToday(restaurantBean, context, orderPickupTimeMills)
    } else true
}

fun isOpenedOn(restaurantBean: RestaurantBean?, dayIndex: Int): Boolean {
    // Compares the given index with the bean's openDayIndex(); a null bean is never open.
    return restaurantBean != null && dayIndex == restaurantBean.openDayIndex()
}

fun isOpenToday(restaurantBean: RestaurantBean?, context: Context, orderPickupTimeMills: Int): Boolean {
    // All of these must hold: no current temporary closing, checkOpenCloseRestaurant returns null,
    // the bean's current day index equals its next open day, and the pickup time is no later than
    // todayPossibleTakeawayTime.
    return restaurantBean != null && !isRestaurantOnVacation(restaurantBean) && restaurantBean.checkOpenCloseRestaurant(context, orderPickupTimeMills) == null && restaurantBean.indexCurrentDay() == restaurantBean.openDayIndex() && orderPickupTimeMills <= restaurantBean.todayPossibleTakeawayTime()
}

fun isOpenNow(restaurantBean: RestaurantBean?, context: Context): Boolean {
    return isOpenToday(restaurantBean, context, getTimeNowMils())
}

/**
 * Every "now" check calls this again, so one expression (e.g. isDeliveryLastOrders) can read the
 * clock several times.
 */
fun getTimeNowMils(): Int {
    // Gives the time of day in milliseconds from hours and minutes only, with seconds dropped;
    // 14:05 gives 50700000. Both fields come from one reading of the clock.
    val now = Calendar.getInstance()
    return now[Calendar.HOUR_OF_DAY] * 60 * 60 * 1000 + now[Calendar.MINUTE] * MIN_IN_MILS
}

fun isRestaurantOnVacation(restaurantBean: RestaurantBean?): Boolean {
    // Vacation means a non-empty temporaryClosing array with at least one entry whose range holds
    // the current moment.
    return restaurantBean != null && restaurantBean.temporaryClosing != null && restaurantBean.temporaryClosing.isNotEmpty() && checkVacationDate(restaurantBean.temporaryClosing)
}

/**
 * Both bounds are strict, so the exact closedFromDate or closedToDate instant does not count as
 * vacation.
 */
private fun checkVacationDate(temporaryClosingArray: Array<RestaurantBean.TemporaryClosing>): Boolean {
    val currentTime = Calendar.getInstance().time
    for (closing in temporaryClosingArray) {
        if (currentTime.after(closing.closedFromDate) && currentTime.before(closing.closedToDate)) {
            return true
        }
    }
    return false
}

fun getVacationHeaderText(temporaryClosingArray: Array<RestaurantBean.TemporaryClosing>): String? {
    // Null when no closing covers the current moment.
    return getCurrentVacationObject(temporaryClosingArray)?.messageHeader
}

fun getVacationText(temporaryClosingArray: Array<RestaurantBean.TemporaryClosing>): String? {
    return getCurrentVacationObject(temporaryClosingArray)?.message
}

/**
 * Returns the first entry in array order whose range holds now, using the same strict test as
 * checkVacationDate.
 */
fun getCurrentVacationObject(temporaryClosingArray: Array<RestaurantBean.TemporaryClosing>): RestaurantBean.TemporaryClosing? {
    val currentTime = Calendar.getInstance().time
    for (closing in temporaryClosingArray) {
        if (currentTime.after(closing.closedFromDate) && currentTime.before(closing.closedToDate)) {
            return closing
        }
    }
    return null
}

/**
 * Checks run in order: vacation, closed, takeaway pre-order, last-orders countdown, then today's
 * hours; the first match wins. Closed text shows tomorrow's opening hour when the next open day is
 * tomorrow, otherwise the weekday name from Util.daysOfWeek at openDayIndex(). A null bean gives
 * an empty string.
 */
fun getOpeningStatus(restaurantBean: RestaurantBean?, context: Context): String {
    return if (restaurantBean != null) {
        if (isRestaurantOnVacation(restaurantBean)) {
            getVacationHeaderText(restaurantBean.temporaryClosing) + "\n" + context.getString(R.string.open_again_on, getRestaurantOpenDateString(restaurantBean))
        } else if (isRestaurantClosed(restaurantBean, context, getTimeNowMils())) {
            if (restaurantBean.openDayIndex() == indexTomorrowDay()) {
                context.getString(R.string.closed_for_orders) + " " + context.getString(R.string.visit_us_tomorrow, Util.millisTimeToStr(restaurantBean.openTime[indexTomorrowDay()].openHourFrom))
            } else {
                context.getString(R.string.closed_for_orders) + " " + context.getString(R.string.open_again_on, Util.daysOfWeek(context)[restaurantBean.openDayIndex()])
            }
        } else if (checkIsTakeAwayOpenLater(restaurantBean, context, getTimeNowMils())) {
            // Uses the top-level indexCurrentDay(), so the hour shown is for the device's current
            // weekday.
            context.getString(R.string.pre_order) + ". " + context.getString(R.string.open_from, restaurantBean.openTime[indexCurrentDay()].openHourFromString)
        } else if (getTakeawayLastOrderingMinutes(context, restaurantBean) >= 0) {
            // A value of 0 or more means takeaway is in its last-orders window; -1 means it is
            // not.
            context.getString(R.string.closing_for_order, getTakeawayLastOrderingMinutes(context, restaurantBean).toString())
        } else {
            getTakeawayHours(restaurantBean)
        }
    } else {
        ""
    }
}

fun isNeedToCheckPrevDay(restaurantBean: RestaurantBean?): Boolean {
    // True when yesterday's closing value runs past Util.DATE_LENGTH and now is before that
    // excess; for a closing of DATE_LENGTH plus 2 hours, the excess is 7200000, so only times
    // before 02:00 qualify.
    return restaurantBean != null && restaurantBean.yesterdayOpenHourToMillis() > Util.DATE_LENGTH && getTimeNowMils() < restaurantBean.yesterdayOpenHourToMillis() - Util.DATE_LENGTH
}

/**
 * Follows getOpeningStatus but uses the "we open again" strings and has no pre-order branch.
 */
fun getInfoBannerStatus(restaurantBean: RestaurantBean?, context: Context): String {
    return if (restaurantBean != null) {
        if (isRestaurantOnVacation(restaurantBean)) {
            (context.getString(R.string.on_vacation) + " " + context.getString(R.string.we_open_again_on, getRestaurantOpenDateString(restaurantBean)))
        } else if (isRestaurantClosed(restaurantBean, context, getTimeNowMils())) {
            if (restaurantBean.openDayIndex() == indexTomorrowDay()) {
                context.getString(R.string.closed_for_orders) + " " + context.getString(R.string.visit_us_tomorrow, Util.millisTimeToStr(restaurantBean.openTime[indexTomorrowDay()].openHourFrom))
            } else {
                context.getString(R.string.closed_for_orders) + " " + context.getString(R.string.we_open_again_on, Util.daysOfWeek(context)[restaurantBean.openDayIndex()])
            }
        } else if (getTakeawayLastOrderingMinutes(context, restaurantBean) >= 0) {
            context.getString(R.string.closing_for_order, getTakeawayLastOrderingMinutes(context, restaurantBean).toString())
        } else {
            getTakeawayHours(restaurantBean)
        }
    } else {
        ""
    }
}

/**
 * Formats the current closing's closedToLong; null when no closing covers now.
 */
private fun getRestaurantOpenDateString(restaurantBean: RestaurantBean): String? {
    val closing = getCurrentVacationObject(restaurantBean.temporaryClosing)
    return if (closing != null) Util.parseDateToString(closing.closedToLong) else null
}

/**
 * A nonzero freeDeliveryAmount is used, but a first special offer of type "FreeDelivery" replaces
 * it with the offer's minimumAmount. Only index 0 of specialOffers is checked. With a zero amount
 * and no such offer, the result is null.
 */
fun getFreeDeliveryValue(restaurantBean: RestaurantBean?): Double? {
    var freeDelivery: Float? = null
    if (restaurantBean != null) {
        if (restaurantBean.freeDeliveryAmount != 0f) {
            freeDelivery = restaurantBean.freeDeliveryAmount
        }

        if (restaurantBean.specialOffers != null && restaurantBean.specialOffers.size > 0) {
            val specialOffer = restaurantBean.specialOffers[0]
            if (specialOffer != null) {
                if (specialOffer.offerType == "FreeDelivery") {
                    freeDelivery = specialOffer.minimumAmount
                }
            }
        }
    }

    return freeDelivery?.toDouble()
}

/**
 * Null context or bean gives null; otherwise the message varies only by whether collection is
 * available now.
 */
fun getErrorMsgIfCollectionUnavailable(restaurantBean: RestaurantBean?, context: Context?): String? {
    var msg: String? = null
    if (context != null && restaurantBean != null) {
        msg = if (restaurantBean.isCanTakeaway && isCollectionAvailableNow(restaurantBean, context, getTimeNowMils())) {
            context.getString(R.string.new_order_dialog_delivery_close)
        } else {
            context.getString(R.string.new_order_dialog_delivery_close_and_takeaway_unavailable)
        }
    }
    return msg
}

fun indexCurrentDay(): Int {
    // Setting monday as first day in the WeekTable
    val index = Calendar.getInstance()[Calendar.DAY_OF_WEEK] - 2
    return if (index < 0) {
        index + 7
    } else index
}

fun indexPrevDay(): Int {
    // Setting monday as first day in the WeekTable
    val index = indexCurrentDay() - 1
    // Monday (0) wraps back to Sunday (6).
    return if (index < 0) {
        6
    } else index
}

fun getTakeawayHours(restaurantBean: RestaurantBean?): String {
    return if (restaurantBean != null) {
        // After midnight, while yesterday's late window still runs, this shows yesterday's hours
        // instead of today's.
        if (isNeedToCheckPrevDay(restaurantBean)) {
            restaurantBean.openTime[indexPrevDay()].openHourFromString + " - " + restaurantBean.openTime[indexPrevDay()].openHourToString
        } else {
            restaurantBean.openTime[indexCurrentDay()].openHourFromString + " - " + restaurantBean.openTime[indexCurrentDay()].openHourToString
        }
    } else ""
}

fun indexTomorrowDay(): Int {
    // Setting monday as first day in the WeekTable
    val index = indexCurrentDay() + 1
    // Sunday (6) wraps forward to Monday (0).
    return if (index > 6) {
        0
    } else index
}

fun isDeliveryLastOrders(context: Context, restaurantBean: RestaurantBean?): Boolean {
    // Delivery must be available now, have a last delivery time of 0 or more, and now must fall in
    // the deliveryTime minutes before today's delivery end. Example: end 22:00 (79200000) and
    // deliveryTime 30 give a window from 21:30 (77400000) up to, but not including, 22:00.
    return restaurantBean != null && isDeliveryAvailableNow(restaurantBean, context, getTimeNowMils()) && isHasLatestDeliveryTime(restaurantBean) && restaurantBean.todayDeliveryHoursToInMills() > getTimeNowMils() && getTimeNowMils() >= restaurantBean.todayDeliveryHoursToInMills() - restaurantBean.deliveryTime * MIN_IN_MILS
}

fun isTakeawayLastOrders(context: Context, restaurantBean: RestaurantBean?): Boolean {
    // Takeaway version: needs isOpenNow and a last takeaway time, with the window being the
    // takeAwayTime minutes before today's closing.
    return restaurantBean != null && isOpenNow(restaurantBean, context) && isHasLatestTakeawayTime(restaurantBean) && restaurantBean.todayOpenHourToInMills() > getTimeNowMils() && getTimeNowMils() >= restaurantBean.todayOpenHourToInMills() - restaurantBean.takeAwayTime * MIN_IN_MILS
}

fun isOrderingTimeMoreThenWorksTime(context: Context, restaurantBean: RestaurantBean?, isDelivery: Boolean): Boolean {
    // A null bean returns true.
    return if (restaurantBean != null) {
        if (isDelivery) {
            isDeliveryLastOrders(context, restaurantBean)
        } else {
            isTakeawayLastOrders(context, restaurantBean)
        }
    } else true
}

fun isNeedBlockChooseTimePossibility(restaurantBean: RestaurantBean?, isDelivery: Boolean): Boolean {
    // False only when now is before today's end minus the lead time; at or after that point, and
    // for a null bean, it returns true. Example: takeaway closing 22:00 with takeAwayTime 20
    // blocks from 21:40.
    return if (restaurantBean != null) {
        if (isDelivery) {
            if (getTimeNowMils() < restaurantBean.todayDeliveryHoursToInMills() - restaurantBean.deliveryTime * MIN_IN_MILS) {
                return false
            }
        } else {
            if (getTimeNowMils() < restaurantBean.todayOpenHourToInMills() - restaurantBean.takeAwayTime * MIN_IN_MILS) {
                return false
            }
        }
        true
    } else true
}

fun isHasLatestDeliveryTime(restaurantBean: RestaurantBean?): Boolean {
    // A negative lastDeliveryTime counts as having no latest delivery time.
    return restaurantBean != null && restaurantBean.lastDeliveryTime != null && restaurantBean.lastDeliveryTime.toInt() >= 0
}

fun isHasLatestTakeawayTime(restaurantBean: RestaurantBean?): Boolean {
    return restaurantBean != null && restaurantBean.lastTakeAwayTime != null && restaurantBean.lastTakeAwayTime.toInt() >= 0
}

fun checkDeliveryAndCollectionClosesSameTime(context: Context, restaurantBean: RestaurantBean?): Boolean {
    // Both modes must be enabled and in last orders, with identical end times today.
    return restaurantBean != null && restaurantBean.isCanDelivery && restaurantBean.isCanTakeaway && isDeliveryLastOrders(context, restaurantBean) && isTakeawayLastOrders(context, restaurantBean) && restaurantBean.todayDeliveryHoursToInMills() == restaurantBean.todayOpenHourToInMills()
}

/**
 * Integer division drops the partial minute and +1 rounds up: 630000 ms left gives 10 + 1 = 11;
 * exactly 600000 also gives 11. The gate uses todayOpenHourToInMills but the count uses
 * todayPossibleTakeawayTime. -1 means not in last orders.
 */
fun getTakeawayLastOrderingMinutes(context: Context, restaurantBean: RestaurantBean?): Int {
    return if (restaurantBean != null && restaurantBean.isCanTakeaway && isTakeawayLastOrders(context, restaurantBean)) {
        (restaurantBean.todayPossibleTakeawayTime() - getTimeNowMils()) / MIN_IN_MILS + 1
    } else -1
}

/**
 * Same as the takeaway count, using todayPossibleDeliveryTime and the delivery last-orders gate.
 */
fun getDeliveryLastOrderingMinutes(context: Context, restaurantBean: RestaurantBean?): Int {
    return if (restaurantBean != null && restaurantBean.isCanDelivery && isDeliveryLastOrders(context, restaurantBean)) {
        (restaurantBean.todayPossibleDeliveryTime() - getTimeNowMils()) / MIN_IN_MILS + 1
    } else -1
}

fun isDeliveryTakeawayLastOrderingTimesSame(context: Context, restaurantBean: RestaurantBean?): Boolean {
    // The -1 check stops "neither in last orders" from counting as equal times.
    return getTakeawayLastOrderingMinutes(context, restaurantBean) != -1 && getTakeawayLastOrderingMinutes(context, restaurantBean) == getDeliveryLastOrderingMinutes(context, restaurantBean)
}

fun isGermanRestaurant(restaurantBean: RestaurantBean?) : Boolean {
    // Exact, case-sensitive match on country.code; a null bean or country gives false, as in the
    // three checks below.
    return restaurantBean != null && restaurantBean.country != null && restaurantBean.country.code == "DE"
}

fun isIrelandRest(restaurantBean: RestaurantBean?) : Boolean {
    return restaurantBean != null && restaurantBean.country != null && restaurantBean.country.code == "IE"
}

fun isEnglandRest(restaurantBean: RestaurantBean?) : Boolean {
    return restaurantBean != null && restaurantBean.country != null && restaurantBean.country.code == "UK"
}

fun isDanishRestaurant(restaurantBean: RestaurantBean?) : Boolean {
    return restaurantBean != null && restaurantBean.country != null && restaurantBean.country.code == "DK"
}

/**
 * Writes distanceToUser on each bean in place; a null list does nothing.
 */
fun setDistanceToRestaurantList(restaurantList: ArrayList<RestaurantBean>?, location: Location) {
    if (restaurantList != null) {
        for (restaurantBean in restaurantList) {
            val destinationLocation = Location("")
            destinationLocation.longitude = restaurantBean.longitude
            destinationLocation.latitude = restaurantBean.latitude
            // distanceTo returns metres as a Float, so dividing by 1000 gives kilometres.
            val distanceBetweenLocations = destinationLocation.distanceTo(location) / 1000 // in km
            // Keeps two decimals with HALF_DOWN: 1234.5 m gives 1.2345 km, stored as 1.23.
            restaurantBean.distanceToUser = BigDecimal.valueOf(distanceBetweenLocations.toDouble()).setScale(2, BigDecimal.ROUND_HALF_DOWN).toDouble()
        }
    }
}

/**
 * Collections.sort is stable, so the name sort breaks distance ties. The availability sort keeps
 * distance order within each group. A null context skips the availability step.
 */
fun sortRestaurantsByDistance(restaurantList: ArrayList<RestaurantBean>, context: Context?) {
    Collections.sort(restaurantList, RestaurantComparator(ComparatorType.Name))
    Collections.sort(restaurantList, RestaurantComparator(ComparatorType.Distance))
    context?.let { sortRestaurantsByAvailable(restaurantList, it) }
}

fun sortRestaurantsByAvailable(restaurantList: ArrayList<RestaurantBean>, context: Context) {
    // The app-wide isWantDelivery flag picks whether delivery or collection availability decides
    // the order.
    val currentApplication = IWaiterApplication.getInstance()
    if (currentApplication.isWantDelivery) {
        // Available restaurants move ahead; equal availability returns 0, so the stable sort keeps
        // the earlier order. The clock is read on each comparison.
        restaurantList.sortWith(Comparator { o1, o2 ->
            val o1DeliveryAvailable = isDeliveryAvailableNow(o1, context, getTimeNowMils())
            val o2DeliveryAvailable = isDeliveryAvailableNow(o2, context, getTimeNowMils())
            if (o1DeliveryAvailable != o2DeliveryAvailable) {
                return@Comparator if (o1DeliveryAvailable) -1 else 1
            }
            0
        })
    } else {
        restaurantList.sortWith(Comparator { o1, o2 ->
            val o1CollectionAvailable = isCollectionAvailableNow(o1, context, getTimeNowMils())
            val o2CollectionAvailable = isCollectionAvailableNow(o2, context, getTimeNowMils())
            if (o1CollectionAvailable != o2CollectionAvailable) {
                return@Comparator if (o1CollectionAvailable) -1 else 1
            }
            0
        })
    }
}

fun getRestaurantDeliveryInfo(restaurantBean: RestaurantBean): String {
    // A minDeliveryFee in restaurantDeliveryInfoBean replaces the bean's deliveryFee before
    // formatting.
    var minDeliveryFee = restaurantBean.deliveryFee
    val settings = restaurantBean.restaurantDeliveryInfoBean
    if (settings?.minDeliveryFee != null) {
        minDeliveryFee = settings.minDeliveryFee!!
    }
    return Util.getFormattedPrice(minDeliveryFee.toDouble())
}

/**
 * Hours are truncated from milliseconds, and values of 24 or more wrap to the day: 93600000 (26 h)
 * gives 2.
 */
fun calculateHourTime(timeMils: Int): Int {
    var hours = timeMils / 1000 / 60 / 60
    when {
        hours == 24 -> {
            hours = 0
        }
        hours > 24 -> {
            hours %= 24
        }
    }
    return hours
}

fun calculateMinuteTime(timeMils: Int): Int {
    // Minutes within the hour: 5400000 is 90 minutes, giving 30.
    return timeMils / 1000 / 60 % 60
}
