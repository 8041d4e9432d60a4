/*
 * Binds each view field of SelectDishesFragment to the view with the matching id under the given
 * root. Each lookup goes through Utils.findRequiredView or findRequiredViewAsType with the id and
 * a description of the field, and the typed lookup also names the expected class. A view that is
 * missing or of another type therefore fails at binding time, not on first use. unbind works only
 * once per binding: it drops its target first, then nulls every field, so a second call throws
 * IllegalStateException. The constructor and unbind must cover the same fields; a field set here
 * but not cleared would keep the old view after unbind.
 */
package com.jalnetro.jalnetro.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

/**
 * ButterKnife binding that fills the view fields of SelectDishesFragment from the inflated layout,
 * and clears them again on unbind.
 */
public class SelectDishesFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null is how a repeated unbind is detected.
   */
  private SelectDishesFragment target;

  @UiThread
  public SelectDishesFragment_ViewBinding(SelectDishesFragment target, View source) {
    this.target = target;

    // The description string names the field, and the lookup puts it into its error message when
    // the id is absent or the view has another class.
    target.mRestaurantInfoLl = Utils.findRequiredViewAsType(source, R.id.restaurant_info_ll, "field 'mRestaurantInfoLl'", ConstraintLayout.class);
    target.mSelectDishesShoppingBasket = Utils.findRequiredViewAsType(source, R.id.select_dishes_shopping_basket, "field 'mSelectDishesShoppingBasket'", ImageButton.class);
    target.searchItemEt = Utils.findRequiredViewAsType(source, R.id.search_menu_et, "field 'searchItemEt'", EditText.class);
    target.clearSearchField = Utils.findRequiredViewAsType(source, R.id.select_dishes_clear_button, "field 'clearSearchField'", ImageButton.class);
    target.workingHours = Utils.findRequiredViewAsType(source, R.id.working_hours_tv, "field 'workingHours'", CustomTextView.class);
    target.mWorkingHoursLl = Utils.findRequiredViewAsType(source, R.id.working_hours_ll, "field 'mWorkingHoursLl'", RelativeLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
    target.mReorderBtn = Utils.findRequiredViewAsType(source, R.id.reorder_btn, "field 'mReorderBtn'", CustomButton.class);
    target.mDeliveryStatusTv = Utils.findRequiredViewAsType(source, R.id.delivery_status_tv, "field 'mDeliveryStatusTv'", CustomTextView.class);
    target.mDiscountSpecialOffersLayout = Utils.findRequiredViewAsType(source, R.id.discount_special_offers_layout, "field 'mDiscountSpecialOffersLayout'", FrameLayout.class);
    target.mDeliveryFromPriceTv = Utils.findRequiredViewAsType(source, R.id.delivery_from_price_tv, "field 'mDeliveryFromPriceTv'", CustomTextView.class);
    target.mDeliveryFromPriceRl = Utils.findRequiredViewAsType(source, R.id.delivery_from_price_ll, "field 'mDeliveryFromPriceRl'", RelativeLayout.class);
    target.mExpandCollapseTv = Utils.findRequiredViewAsType(source, R.id.expand_collapse_tv, "field 'mExpandCollapseTv'", CustomTextView.class);
    target.mRestInfoContainer = Utils.findRequiredViewAsType(source, R.id.rest_info_container, "field 'mRestInfoContainer'", LinearLayout.class);
    target.allergenExpandCollapseContainer = Utils.findRequiredViewAsType(source, R.id.allergen_expand_collapse_container, "field 'allergenExpandCollapseContainer'", RelativeLayout.class);
    target.showAllergensInfo = Utils.findRequiredViewAsType(source, R.id.show_allergen_info_tv, "field 'showAllergensInfo'", CustomTextView.class);
    target.mBottomShoppingBasketRl = Utils.findRequiredViewAsType(source, R.id.bottom_shopping_basket_rl, "field 'mBottomShoppingBasketRl'", FrameLayout.class);
    target.mNumberOfItemsBottom = Utils.findRequiredViewAsType(source, R.id.number_of_items_bottom, "field 'mNumberOfItemsBottom'", CustomTextView.class);
    target.mDiscountMassageLl = Utils.findRequiredViewAsType(source, R.id.restaurant_menu_discount_message, "field 'mDiscountMassageLl'", LinearLayout.class);
    target.mMenuCategoriesRv = Utils.findRequiredViewAsType(source, R.id.menu_categories_lv, "field 'mMenuCategoriesRv'", RecyclerView.class);
    // dividerView is looked up without a class, so only its presence is checked.
    target.dividerView = Utils.findRequiredView(source, R.id.surface_view_select_dishes_fragment, "field 'dividerView'");
    target.discountMassages1 = Utils.findRequiredViewAsType(source, R.id.discount_massage1, "field 'discountMassages1'", CustomTextView.class);
    target.collectionStatusTv = Utils.findRequiredViewAsType(source, R.id.collection_status_tv, "field 'collectionStatusTv'", CustomTextView.class);
    target.animateContainer = Utils.findRequiredViewAsType(source, R.id.animate_container_ll, "field 'animateContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field cleared before the views, which marks the
    // binding as used.
    SelectDishesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After nulling, the fragment holds none of the old views, and the fields stay null until a
    // new binding is made.
    target.mRestaurantInfoLl = null;
    target.mSelectDishesShoppingBasket = null;
    target.searchItemEt = null;
    target.clearSearchField = null;
    target.workingHours = null;
    target.mWorkingHoursLl = null;
    target.mEmptyView = null;
    target.mReorderBtn = null;
    target.mDeliveryStatusTv = null;
    target.mDiscountSpecialOffersLayout = null;
    target.mDeliveryFromPriceTv = null;
    target.mDeliveryFromPriceRl = null;
    target.mExpandCollapseTv = null;
    target.mRestInfoContainer = null;
    target.allergenExpandCollapseContainer = null;
    target.showAllergensInfo = null;
    target.mBottomShoppingBasketRl = null;
    target.mNumberOfItemsBottom = null;
    target.mDiscountMassageLl = null;
    target.mMenuCategoriesRv = null;
    target.dividerView = null;
    target.discountMassages1 = null;
    target.collectionStatusTv = null;
    target.animateContainer = null;
  }
}
