/*
 * Shows a user's past orders in a RecyclerView, one row per Order, and lets the user place any of
 * them again. Each position reports itself as its view type, so onCreateViewHolder receives the
 * position, and createSubList builds label and dish views shaped like that order's categories and
 * items. onBindViewHolder then fills those views through fillSubList and sets the totals, fee,
 * offer, promo code, refund and cancellation state. The reorder button converts the Order with
 * OrderUtils.getOldOrderModel and passes it to onReorder. onReorder matches each dish and addon
 * against the current menu through ReorderUtils and getOriginAddons, writes the outcome into
 * IWaiterApplication state and switches the activity's fragment. updatePriceByMenuItem and
 * getOriginAddons share the mIsPriceLvlOne and mAddonsPriceLvlOne fields, so the former runs first
 * inside getOriginAddons.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.models.Addon;
import com.jalnetro.jalnetro.models.Category;
import com.jalnetro.jalnetro.models.Item;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.ReorderUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomCancellationView;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrdersListAdapter extends RecyclerView.Adapter<OrdersListAdapter.ViewHolder> {

    /**
     * Log tag passed to IWLogs when the menu category lookup fails in getOriginAddons.
     */
    private static final String TAG = "OrdersListAdapter";

    /**
     * Read by position in every create and bind call; the reference is kept as passed, so any
     * change to the list needs the matching RecyclerView notify call to keep rows in step with
     * their views.
     */
    private ArrayList<Order> mOrders;
    private Context mContext;
    private MainActivity mActivity;
    /**
     * Row layout inflated in onCreateViewHolder; every id looked up there is expected in it, or
     * the holder field stays null and binding fails.
     */
    private int mResource;
    /**
     * Top padding in pixels for each category label, read once from R.dimen.small_padding and
     * truncated by the int cast.
     */
    private int mSmallPadding;
    public OrdersListAdapter(Context context, MainActivity activity, int resource,
                             ArrayList<Order> orders) {


        this.mContext = context;
        this.mActivity = activity;
        this.mResource = resource;
        this.mOrders = orders;

        mSmallPadding = (int) mActivity.getResources().getDimension(R.dimen.small_padding);
    }

    /**
     * Returns the position itself, so every row has its own view type. RecyclerView then passes
     * the position as viewType to onCreateViewHolder and reuses a holder only for a row of the
     * same type, which keeps the views built by createSubList tied to one order.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    /**
     * Caches the row's views; the fields are set in onCreateViewHolder, not in this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout orderContent;
        TextView orderNum;
        TextView tableNum;
        TextView orderDate;
        TextView orderTotal;
        TextView orderStatus;
        TextView orderStatusCanceled;
        TextView orderDeliveryType;
        TextView reorderBtn;
        TextView orderComment;
        TextView orderCommentTitle;
        TextView orderRefundStatus;
        RelativeLayout refundValueRl;
        CustomTextView refundValueTv;
        RelativeLayout totalWithRefundValueRl;
        CustomTextView totalWithRefundValueTv;
        TextView orderSubtotal;
        TextView orderSubtotalAmount;
        TextView orderPaymentFee;
        TextView orderPaymentFeeAmount;
        TextView orderPromoCodeTitle;
        TextView orderPromoCodeDiscount;
        TextView specialOfferTitle;
        TextView specialOfferType;
        TextView delayOrder;


        CustomCancellationView customCancellationView;

        // allow for multiple categories and dishes to be added
        List<DishCategory> categories = new ArrayList<>();

        // inner class for holding dish category data
        static class DishCategory {
            /**
             * Label created in createSubList; fillSubList sets its text to the category title.
             */
            TextView categoryName;
            /**
             * A name view and a count view at the same index belong to the same dish, in the
             * category's item order.
             */
            List<TextView> dishNames = new ArrayList<>();
            List<TextView> dishCounts = new ArrayList<>();
        }

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds, but does not fill, the views for one order: for each category a padded TextView
     * label, then one inflated dish row per item, all appended to contentStream in reading order.
     * Each category's views are also recorded in holder.categories so fillSubList can reach them
     * by index. It runs once per holder; an order with no categories adds nothing.
     */
    private void createSubList(ViewHolder holder, int position, ViewGroup parent,
                               LayoutInflater inflater, LinearLayout contentStream) {

        // create and place views for each category of this order
        for (Category category : mOrders.get(position).getCategories()) {
            ViewHolder.DishCategory dishCategory = new ViewHolder.DishCategory();

            // create and place dish category label
            TextView labelView = new TextView(mActivity);
            // Top padding only, to separate a category from the dish rows above it.
            labelView.setPadding(0, mSmallPadding, 0, 0);
            contentStream.addView(labelView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dishCategory.categoryName = labelView;
            holder.categories.add(dishCategory);

            // now create and add views for dishes
            for (Item dish : category.getItems()) {
                // Inflated with parent for its layout params but not attached, because it is added
                // to contentStream below instead of to the RecyclerView.
                View dishView = inflater.inflate(
                        R.layout.my_orders_dish_item_with_quentity_layout, parent, false);

                // retrieve count and name views
                TextView countView = dishView.findViewById(R.id.my_orders_item_dish_count);
                TextView nameView = dishView.findViewById(R.id.my_orders_item_dish_name);

                // Colors are fixed here at creation time; fillSubList only sets the text.
                nameView.setTextColor(mActivity.getResources().getColor(R.color.iwaiter_black));
                countView.setTextColor(mActivity.getResources().getColor(R.color.iwaiter_grey));

                // hang on to these views
                dishCategory.dishNames.add(nameView);
                dishCategory.dishCounts.add(countView);

                // add this dish to parent stream
                contentStream.addView(dishView);
            }
        }
    }

    /**
     * This reads the order at the bound position. It indexes holder.categories and the dish lists
     * in step with the order's categories and items. That only holds while the order has the same
     * shape as when createSubList ran. A longer list would throw IndexOutOfBoundsException.
     */
    private void fillSubList(ViewHolder holder, int position) {
        Order order = mOrders.get(position);

        for(int k = 0; k < order.getCategories().size(); k++) {
            ViewHolder.DishCategory dishCategory = holder.categories.get(k);
            com.jalnetro.jalnetro.models.Category category;
            category = order.getCategories().get(k);
            dishCategory.categoryName.setText(category.getTitle());

            for (int i = 0; i < category.getItems().size(); i++) {

                com.jalnetro.jalnetro.models.Item item;
                item = category.getItems().get(i);
                TextView countView = dishCategory.dishCounts.get(i);
                TextView nameView = dishCategory.dishNames.get(i);


                // The name text is the item title plus one line per addon, e.g. Burger with addons
                // Cheese and Bacon shows Burger, then + Cheese, then + Bacon on separate lines.
                StringBuilder itemInfo = new StringBuilder(item.getTitle());
                for(Addon addon : item.getAddons()){
                    itemInfo.append("\n+ ").append(addon.getTitle());
                }
                // The quantity is passed as a string into the number_of_items_sign format
                // resource.
                countView.setText(mContext.getString(R.string.number_of_items_sign, String.valueOf(item.getQty())));
                nameView.setText(itemInfo.toString());
            }

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The activity's inflater is used for the row and, through createSubList, for each dish
        // row.
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View view = inflater.inflate(mResource, parent, false);

        ViewHolder holder = new ViewHolder(view);

        // createSubList below appends the category and dish views into orderContent.
        holder.orderContent = view.findViewById(R.id.my_orders_item_content);
        holder.orderNum = view.findViewById(R.id.my_orders_row_order_num);
        holder.tableNum =  view.findViewById(R.id.my_orders_row_order_table_num);
        holder.orderDate =  view.findViewById(R.id.my_orders_row_order_date);
        holder.orderTotal =  view.findViewById(R.id.my_orders_total);
        holder.orderStatus =  view.findViewById(R.id.order_row_bill_paid);
        holder.orderDeliveryType =  view.findViewById(R.id.my_orders_delivery_type);
        holder.orderStatusCanceled =  view.findViewById(R.id.my_orders_canceled);
        holder.reorderBtn =  view.findViewById(R.id.my_orders_reorder);
        holder.orderComment = view.findViewById(R.id.comments_tv);
        holder.orderCommentTitle = view.findViewById(R.id.comments_title);
        holder.orderRefundStatus = view.findViewById(R.id.my_order_item_refund_status);
        holder.orderPromoCodeTitle = view.findViewById(R.id.my_orders_row_promo_code_title);
        holder.orderPromoCodeDiscount = view.findViewById(R.id.my_orders_row_layout_promo_code_discount);
        holder.orderSubtotal = view.findViewById(R.id.order_row_subtotal);
        holder.orderSubtotalAmount = view.findViewById(R.id.order_row_subtotal_amount);
        holder.orderPaymentFee = view.findViewById(R.id.order_row_payment_fee);
        holder.orderPaymentFeeAmount = view.findViewById(R.id.order_row_payment_fee_amount);
        holder.specialOfferTitle = view.findViewById(R.id.my_orders_row_special_offer_title);
        holder.specialOfferType = view.findViewById(R.id.my_orders_row_special_offer_type);
        holder.delayOrder = view.findViewById(R.id.my_order_updated_time_tv);

        holder.customCancellationView = view.findViewById(R.id.my_orders_cancellation_view);
        holder.refundValueRl = view.findViewById(R.id.my_orders_refund_rl);
        holder.refundValueTv = view.findViewById(R.id.refund_value_tv);

        holder.totalWithRefundValueRl = view.findViewById(R.id.my_orders_total_after_refund_rl);
        holder.totalWithRefundValueTv = view.findViewById(R.id.total_with_refund_value_tv);



        // viewType equals the adapter position, as returned by getItemViewType, so this builds the
        // sub-list for the order at that position.
        createSubList(holder, viewType, parent, inflater, holder.orderContent);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the reorder click listener below can capture it.
        final Order order = mOrders.get(position);

        DecimalFormat priceFormat;
        DecimalFormatSymbols symbol = new DecimalFormatSymbols(Locale.US);
        // Latin digits and the decimal separator '.' let Double.parseDouble read the formatted
        // string back. With a locale's own digits or ',', parsing would throw
        // NumberFormatException. The grouping separator is not used by the "##0.00" pattern.
        symbol.setDecimalSeparator('.');
        // Two decimals with at least one integer digit; DecimalFormat rounds HALF_EVEN by default,
        // e.g. 10.004 formats as 10.00.
        priceFormat = new DecimalFormat("##0.00", symbol);
        double fee = order.getPaymentFee();
        // The shown total includes the payment fee: an amount of 10.0 plus a fee of 1.5 formats to
        // 11.50, parses back to 11.5 and goes to Util.getFormattedPrice.
        holder.orderTotal.setText(Util.getFormattedPrice(Double.parseDouble(priceFormat.format(order.getTotalAmount() + fee))));

        // Gets the same priceFormat so the subtotal and fee are rounded the same way as the total.
        setupPaymentFee(holder, order, priceFormat, fee);

        setupDelay(holder, order);

        setSpecialOffers(holder.specialOfferType, holder.specialOfferTitle, order.getSpecialOfferTypeId(), order.getSpecialOfferDiscountPercent());
        setPromoCode(holder.orderPromoCodeTitle, holder.orderPromoCodeDiscount, order.getPromoCode(), order.getPromoCodeDiscountPercent());
        // The position is passed because only the first row shows the cancellation view.
        setupCancelRefundView(order, holder, position);

        holder.orderDeliveryType.setText(order.getIsDelivery()?
                mActivity.getString(R.string.my_orders_row_delivery):
                mActivity.getString(R.string.my_orders_row_collection));

        String orderNumText = mActivity.getString(R.string.orders_adapter_order) + " #" + order.getOrderId();
        holder.orderNum.setText(orderNumText);

        // The tableNum view is given the order's pickup time, not a table number.
        holder.tableNum.setText(order.getPickupTime());

        setupCustomizeMsg(holder, order);

        final Typeface tfMedium = IWaiterFonts.get(mActivity).getRobotoMedium();

        holder.reorderBtn.setTypeface(tfMedium);


        holder.orderDate.setText(ReorderUtils.getFormattedDate(order.getCreationDate()));
        holder.orderDate.setAllCaps(true);

        // Relies on onCreateViewHolder having built the sub-list for this same position, as
        // getItemViewType ensures.
        fillSubList(holder, position);

        // A new listener is set on each bind and replaces any earlier one.
        holder.reorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the row's Order into the OrderBean form that the reorder path works on.
                onReorder(OrderUtils.getOldOrderModel(order));
            }
        });

        // Applied on every bind so the reorder button follows the application's current
        // customization bean.
        implementCustomizations(holder);
    }

    private void setupCustomizeMsg(@NonNull ViewHolder holder, Order order) {
        if (order.isCustomizeOrder()) {
            holder.orderCommentTitle.setVisibility(View.VISIBLE);
            holder.orderComment.setText(order.getCustomizeOrder());
        } else {
            holder.orderCommentTitle.setVisibility(View.GONE);
        }
    }

    private void setupDelay(@NonNull ViewHolder holder, Order order) {
        // Delay values -1 and 0 both hide the updated-time label and any other value shows it;
        // only visibility changes here, no text is set.
        if (order.getDelay() == -1 || order.getDelay() == 0){
            holder.delayOrder.setVisibility(View.GONE);
        }else{
            holder.delayOrder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The subtotal and fee lines appear only for a positive fee; a zero or negative fee hides all
     * four views. Each amount goes through the same format-then-parse step as the total.
     */
    private void setupPaymentFee(@NonNull ViewHolder holder, Order order, DecimalFormat priceFormat, double fee) {
        if (fee > 0) {
            holder.orderPaymentFee.setVisibility(View.VISIBLE);
            holder.orderSubtotal.setVisibility(View.VISIBLE);
            holder.orderSubtotalAmount.setVisibility(View.VISIBLE);
            holder.orderPaymentFeeAmount.setVisibility(View.VISIBLE);
            holder.orderSubtotalAmount.setText(Util.getFormattedPrice(Double.parseDouble(priceFormat.format(order.getTotalAmount()))));
            holder.orderPaymentFeeAmount.setText(Util.getFormattedPrice(Double.parseDouble(priceFormat.format(order.getPaymentFee()))));
        } else {
            holder.orderPaymentFee.setVisibility(View.GONE);
            holder.orderSubtotal.setVisibility(View.GONE);
            holder.orderSubtotalAmount.setVisibility(View.GONE);
            holder.orderPaymentFeeAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Only position 0, the top row, shows the cancellation view, set up with the restaurant bean
     * and whether that order is canceled or has a positive refund.
     */
    private void setupCancelRefundView(Order order, ViewHolder holder, int position) {
        if (position == 0) {
            holder.customCancellationView.setVisibility(View.VISIBLE);
            boolean isCanceledOfRefunded;
            isCanceledOfRefunded = order.getIsCanceled()
                    || order.getRefund() > 0;

            holder.customCancellationView
                    .initCancellationView(IWaiterApplication.getInstance().getRestaurantBean(),
                            isCanceledOfRefunded);
        } else {
            holder.customCancellationView.setVisibility(View.GONE);
        }

        // A canceled order shows the canceled label and skips setRefundStatus, so its refund rows
        // are not updated here.
        if (order.getIsCanceled()) {
            holder.orderStatusCanceled.setText(mActivity.getString(R.string.my_orders_canceled));
            holder.orderStatusCanceled.setVisibility(View.VISIBLE);
        } else {
            holder.orderStatusCanceled.setVisibility(View.GONE);
            setRefundStatus(holder, order);
        }
    }

    private void implementCustomizations(ViewHolder holder) {
        AppCustomizationBean appCustomizationBean = mActivity.getIWApplication().getAppCustomizationBean();

        // SRC_IN keeps the background's shape and alpha and replaces its color with the top
        // customization color.
        holder.reorderBtn.getBackground().setColorFilter(
                AppCustomizationUtils.getTopCustomizationColor(mContext, appCustomizationBean),
                PorterDuff.Mode.SRC_IN);

        holder.reorderBtn.setTextColor(AppCustomizationUtils.getTextColor(mContext, appCustomizationBean));
    }


    /**
     * Shows the title and type only for the free-delivery and discount offer ids; any other id
     * hides both views.
     */
    private void setSpecialOffers(TextView specialOfferType,
                                  TextView specialOfferTitle,
                                  int specialOfferTypeId,
                                  int specialOfferDiscount){

        if (specialOfferTypeId == Util.SPECIAL_OFFER_FREE_DELIVERY){
            specialOfferTitle.setVisibility(View.VISIBLE);
            specialOfferType.setVisibility(View.VISIBLE);
            specialOfferType.setText(mContext.getString(R.string.select_dishes_free_delivery));
        } else if (specialOfferTypeId == Util.SPECIAL_OFFER_DISCOUNT){
            specialOfferTitle.setVisibility(View.VISIBLE);
            specialOfferType.setVisibility(View.VISIBLE);
            // A discount of 15 shows as -15% followed by the my_orders_discount string; %% prints
            // a literal percent sign.
            specialOfferType.setText(String.format(Locale.getDefault(), "-%1$d%% %2$s",
                    specialOfferDiscount, mContext.getString(R.string.my_orders_discount)));
        } else {
            specialOfferTitle.setVisibility(View.GONE);
            specialOfferType.setVisibility(View.GONE);
        }
    }

    /**
     * With a positive refund, shows the refund as a negative price and the total minus the refund,
     * e.g. total 20.0 and refund 5.0 show minus 5.0 and 15.0, each through Util.getFormattedPrice.
     * The payment fee is not part of this total. A zero or negative refund hides both rows.
     */
    private void setRefundStatus(ViewHolder holder, Order order) {
        if (order.getRefund() > 0) {
            holder.refundValueTv.setText("-" + Util.getFormattedPrice(order.getRefund()));
            double totalWithIncludedRefund;
            totalWithIncludedRefund = order.getTotalAmount() - order.getRefund();
            holder.totalWithRefundValueTv.setText(Util.getFormattedPrice(totalWithIncludedRefund));
            holder.refundValueRl.setVisibility(View.VISIBLE);
            holder.totalWithRefundValueRl.setVisibility(View.VISIBLE);
        } else {
            holder.refundValueRl.setVisibility(View.GONE);
            holder.totalWithRefundValueRl.setVisibility(View.GONE);
        }
    }

    private void setPromoCode(TextView orderPromoCodeTitle, TextView orderPromoCodeSale,
                              String promoCode, String promoCodeDiscount){

        // Treats both a null reference and the literal string null as no promo code; a discount of
        // 10 shows as -10%.
        if (promoCodeDiscount != null && !promoCodeDiscount.equals("null")){
            orderPromoCodeSale.setText(String.format(Locale.getDefault(), "-%s%%", promoCodeDiscount));
            orderPromoCodeTitle.setText(promoCode);
            orderPromoCodeTitle.setVisibility(View.VISIBLE);
            orderPromoCodeSale.setVisibility(View.VISIBLE);
        } else{
            orderPromoCodeTitle.setVisibility(View.GONE);
            orderPromoCodeSale.setVisibility(View.GONE);
        }
    }

    /**
     * For every dish of the old order, looks up the matching item in the current menu. A match
     * gets the old quantity and its addons mapped by getOriginAddons; a dish not found goes into
     * the application's missing items list and sets the flag for the missing-item dialog. The
     * additional info is set from the order's customization on each matched dish. Afterwards it
     * marks dishes as selected, copies the delivery choice, logs the reorder event to both
     * analytics helpers and switches the activity to fragment 5.
     */
    private void onReorder(OrderBean order) {
        for (MenuCategoryBean category : order.getCategories()) {
            for (MenuItemBean item : category.getMenuItems()) {

                MenuItemBean compatibleItem;

                // find matching item from current menu
                compatibleItem = ReorderUtils.getOriginItem(item);

                if (compatibleItem != null) {
                    // found it, mark it for reorder
                    List<MenuAddonBean.MenuAddonItem> orig =
                            getOriginAddons(compatibleItem, item.getFirstAddons());

                    compatibleItem.addItemWithAddon(item.getQuantity(), orig);

                    if (order.isCustomizeOrder()) {
                        IWaiterApplication.getInstance().setAdditionalInfo(order.getCustomizeMassage());
                    }else
                        IWaiterApplication.getInstance().setAdditionalInfo("");

                } else {
                    // not found, add as "missing" item
                    IWaiterApplication.getInstance().getMissingOrderedItem().add(item);
                    IWaiterApplication.getInstance().setNeedShowDialogMissingItem(true);

                }
            }
        }

        IWaiterApplication.getInstance().setMyOrdersDishesSelected(true);

        setupOrderingType(order);

        AnalyticsHelper.getInstance(mContext).logEvent(MixpanelHelper.EVENT_REORDER_PRESSED, null);
        MixpanelHelper.getInstance(mContext).logEventWithoutProps(MixpanelHelper.EVENT_REORDER_PRESSED);
        mActivity.selectFragment(5);
    }

    /**
     * Delivery and takeaway are set as opposites, so exactly one of them is true after this call.
     */
    private void setupOrderingType(@NonNull OrderBean order) {
        IWaiterApplication.getInstance().setWantDelivery(order.isDelivery());
        IWaiterApplication.getInstance().setWantTakeaway(!order.isDelivery());
    }

    private boolean mIsPriceLvlOne;
    /**
     * Items of the last price-level-one addon group seen by updatePriceByMenuItem; getOriginAddons
     * checks matched addons against it to tell which ones carry the item's level prices.
     */
    private ArrayList<MenuAddonBean.MenuAddonItem> mAddonsPriceLvlOne;

    /**
     * Walks each addon group. In a price-level-one group, the addon at index i takes
     * item.getPrice(i) and price position 0, so if getPrice(0) is 5 and getPrice(1) is 7 a
     * two-addon group gets 5 and 7. Addons in other groups get price position -1.
     */
    private void updatePriceByMenuItem(List<MenuAddonBean> addonBeanList, MenuItemBean item){
        for (MenuAddonBean addonBean : addonBeanList){
            List<MenuAddonBean.MenuAddonItem> addonItems = addonBean.getMenuAddonItems();

            for (int i = 0; i < addonItems.size(); i++){
                if (addonBean.isPriceLevelOne()){
                    mIsPriceLvlOne = true;
                    // Rebuilt for each addon of the group, so it ends up holding this group's
                    // items, or those of the last such group when there are several.
                    mAddonsPriceLvlOne = new ArrayList<>();
                    mAddonsPriceLvlOne.addAll(addonBean.getMenuAddonItems());

                    addonItems.get(i).setPrice((float) item.getPrice(i));
                    addonItems.get(i).setPricePosition(0);
                } else {
                    addonItems.get(i).setPricePosition(-1);
                }
            }
        }

    }

    /**
     * Maps the old order's addons onto the current menu's addon items for customItem. The
     * candidates are the item's own addon items when it has addon groups, otherwise its
     * category's. Each old addon is matched by restaurant menu addon item id; a match is priced
     * and added to the result, and an unmatched one is recorded in the application's missing
     * addons with the dialog flag set. Returns null when the category cannot be found.
     */
    private List<MenuAddonBean.MenuAddonItem> getOriginAddons(MenuItemBean customItem,
                                                              List<MenuAddonBean.MenuAddonItem> oldAddons) {

        MenuCategoryBean menuCategoryBean = ReorderUtils
                .getOriginCategory(customItem.getRestaurantMenuCategoryId());

        if (menuCategoryBean == null) {
            IWLogs.e(TAG,
                    "Could not find category with id:" + customItem.getRestaurantMenuCategoryId());
            return null;
        }

        List<MenuAddonBean.MenuAddonItem> categoryItems = menuCategoryBean.getAllAddonItems();
        List<MenuAddonBean.MenuAddonItem> mappedItems = customItem.getAllAddonItems();
        List<MenuAddonBean.MenuAddonItem> items = new ArrayList<>();

        // Must run before the matching loop, since it sets mIsPriceLvlOne, mAddonsPriceLvlOne and
        // the price positions from the same group list that the candidates come from.
        updatePriceByMenuItem(customItem.getAddons().isEmpty() ? menuCategoryBean.getMenuAddonBeans(): customItem.getAddons(),
                customItem);

        if (!customItem.getAddons().isEmpty()) {
            // if there are custom addons defined, prefer them
            items.addAll(mappedItems);
        } else {
            items.addAll(categoryItems);
        }

        List<MenuAddonBean.MenuAddonItem> result = new ArrayList<>();

        // Order-by of the last matched price-level addon, carried across old addons; the start
        // value 0 makes the lookup index -1 until one is seen.
        int lastOB = 0;
        // When the candidate list is empty, the old addons are neither matched nor recorded as
        // missing.
        for (MenuAddonBean.MenuAddonItem old: oldAddons) {
            if (!items.isEmpty()) {
                boolean isMissing = true;
                // The inner loop does not stop at the first match, so a candidate id listed twice
                // is added twice.
                for (int i = 0; i < items.size(); i++) {
                    if (old.getRestaurantMenuAddonItemId().equals(items.get(i).getRestaurantMenuAddonItemId())) {
                        isMissing = false;
                        MenuAddonBean.MenuAddonItem addonItem = items.get(i);
                        if (mIsPriceLvlOne){
                            // A price-level addon takes the item's price at its orderBy minus one,
                            // e.g. orderBy 2 uses customItem.getPrice(1), and records that
                            // orderBy. Other addons take their own price at the last recorded
                            // orderBy minus one, so the order of oldAddons decides which level
                            // they get.
                            if (ReorderUtils.isAddonPriceLvl(addonItem, mAddonsPriceLvlOne)){
                                addonItem.setPrice(items.get(i).getPrice(-1));
                                lastOB = addonItem.getOrderBy();
                                addonItem.setPrice((float) customItem.getPrice(addonItem.getOrderBy() - 1));
                            }else {
                                addonItem.setPrice(items.get(i).getPrice(lastOB - 1));
                            }
                        } else {
                            // Without price levels, every match uses its own price lookup at index
                            // -1.
                            addonItem.setPrice(items.get(i).getPrice(-1));
                        }



                        result.add(addonItem);
                    }
                }

                if (isMissing) {
                    IWaiterApplication.getInstance().getMissingOrderedAddons().add(old);
                    IWaiterApplication.getInstance().setNeedShowDialogMissingAddon(true);

                }
            }
        }

        // Holds the matched current-menu items, not the old addon objects, so the prices set above
        // stay on the menu's items.
        return result;
    }
}
