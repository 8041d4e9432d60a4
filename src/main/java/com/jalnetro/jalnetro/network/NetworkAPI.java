/*
 * Retrofit service interface in which each method maps to one HTTP call. The paths are relative,
 * so they resolve beneath the base URL, and the URL, query and body are filled from the annotated
 * arguments. Methods returning Call run only when execute() or enqueue() is called on the result.
 * Methods returning rx.Observable need an RxJava 1 call adapter on the Retrofit instance and make
 * their request when they are subscribed to. Response bodies are read by the instance's converter,
 * except ResponseBody and Void, which Retrofit handles itself.
 */
package com.jalnetro.jalnetro.network;

import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.DeleteAccountRequestBean;
import com.jalnetro.jalnetro.beans.requests.ExternalLoginRequestBean;
import com.jalnetro.jalnetro.beans.requests.GuestUserBean;
import com.jalnetro.jalnetro.beans.requests.LoginUserBean;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.beans.requests.RegisterDeviceTokenBean;
import com.jalnetro.jalnetro.beans.requests.RequestPasswordResetBean;
import com.jalnetro.jalnetro.beans.requests.UserBean;
import com.jalnetro.jalnetro.beans.requests.VerifyPasswordResetRequestBean;
import com.jalnetro.jalnetro.beans.response.AlreadyRegisteredBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.CheckZipCodeBean;
import com.jalnetro.jalnetro.beans.response.CreateOrderBean;
import com.jalnetro.jalnetro.beans.response.CreditCardBean;
import com.jalnetro.jalnetro.beans.response.DeliveryPriceBean;
import com.jalnetro.jalnetro.beans.response.DeliveryZoneRadiusBean;
import com.jalnetro.jalnetro.beans.response.FamilyBean;
import com.jalnetro.jalnetro.beans.response.GeocodeBean;
import com.jalnetro.jalnetro.beans.response.GetDeliveryFamilyPriceBean;
import com.jalnetro.jalnetro.beans.response.GetDeliveryStartPriceBean;
import com.jalnetro.jalnetro.beans.response.NeedUpdateBean;
import com.jalnetro.jalnetro.beans.response.RemoveCreditCardBean;
import com.jalnetro.jalnetro.beans.response.ReorederBean;
import com.jalnetro.jalnetro.beans.response.RequestAccountDeletionPassResponseBean;
import com.jalnetro.jalnetro.beans.response.RestaurantDeliveryInfoBean;
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.beans.response.VerifyPasswordResetResponseBean;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * The ordering backend, relative to NetworkService.SERVER_START_POINT. The signed-in user's
 * endpoints act for the user of the Authorization-Token header that NetworkService adds.
 */
public interface NetworkAPI {

    /**
     * Every map entry becomes one query parameter. Retrofit rejects a null key or value with
     * IllegalArgumentException, so an absent filter must be left out of the map, not set to null.
     */
    @GET("zipcodes")
    Call<ArrayList<String>> getZipCodes(@QueryMap Map<String, String> params);

    /**
     * Same endpoint as getAddressesObservable, but returned as a Call for callers that execute or
     * enqueue it themselves. A null text or countryId drops that parameter from the URL.
     */
    @GET("addresses")
    Call<ArrayList<UserAddressesBean>> getAddresses(@Query("text") String text, @Query("countryId") String countryId);

    @GET("addresses")
    Observable<ArrayList<UserAddressesBean>> getAddressesObservable(@Query("text") String text, @Query("countryId") String countryId);

    /**
     * A null promoCode omits that parameter; restaurantId is a primitive long, so it is always
     * sent as decimal text.
     */
    @GET("promocodes/check")
    Observable<PromoCodeResponse> checkPromoCode(@Query("promoCode") String promoCode, @Query("restaurantId") long restaurantId);

    /** The restaurant's payment methods with the fee each adds to this order. */
    @POST("payments/fees")
    Observable<ArrayList<PaymentMethod>> calculatePaymentFees(@Body NewOrderInfo orderInfo);

    /**
     * The id is an int here, while the menu and delivery info calls take a long and the start
     * price call takes a String; each is written into the path as text, so 42 gives
     * restaurants/42/braintree-token.
     */
    @GET("restaurants/{restaurantId}/braintree-token")
    Observable<BraintreeClientToken> getBraintreeClientToken(@Path("restaurantId") int restaurantId);

    @GET("restaurants/{restaurantId}/special-offers")
    Observable<ArrayList<SpecialOffer>> getSpecialOffers(@Path("restaurantId") int restaurantId);

    @GET("geocode")
    Observable<GeocodeBean> getGeocodeDataByPlaceId(@Query("placeId") String placeId);

    /**
     * The same null rule applies to this QueryMap as to getZipCodes.
     */
    @GET("delivery/zones")
    Observable<DeliveryZoneRadiusBean> getZoneBaseDelivery(@QueryMap Map<String, String> params);

    /** The family (R.string.family_id) with its restaurants. */
    @GET("families/{familyId}")
    Observable<FamilyBean> getRestaurantsById(@Path("familyId") String familyId);

    @POST("user/update")
    Observable<UpdateUserInfoResponse> updateUserInfo(@Body UserBean userBean);

    @GET("delivery/zipcodes")
    Observable<ArrayList<DeliveryPriceBean>> getZipCodesByRestId(@QueryMap Map<String, String> params);

    @GET("user")
    Observable<UserInfoBean> getUserInfo();

    /**
     * A null userId drops the query parameter, and the request then carries no userId at all.
     */
    @GET("user/orders")
    Observable<ArrayList<Order>> getUserOrders(@Query("userId") Long userId);

    /**
     * This is a Call rather than an Observable, so nothing is sent until the caller executes or
     * enqueues it.
     */
    @POST("user/bundle")
    Call<String> updateBundle(@Body Map<String, String> params);

    @POST("user/guest")
    Observable<UserInfoBean> createGuestUser(@Body GuestUserBean bean);

    /**
     * countryId is a primitive long and so is always sent; a null zip code omits the zipCode
     * parameter.
     */
    @GET("zipcodes/check")
    Observable<CheckZipCodeBean> getCheckZipCode(@Query("zipCode") String areaCode, @Query("countryId") long countryId);

    /** Restaurants of the family the user has ordered from. */
    @GET("user/reorder")
    Observable<ArrayList<ReorederBean>> getReorder(@Query("familyId") long familyId);

    @POST("user/login")
    Observable<UserInfoBean> loginUser(@Body LoginUserBean bean);

    /** Answered from the version headers. */
    @GET("app/update")
    Observable<NeedUpdateBean> checkUpdate(@QueryMap Map<String, String> params);

    @POST("user/credit-card")
    Observable<CreditCardBean> updateCreditCard(@Body Map<String, String> params);

    @GET("user/credit-card")
    Observable<CreditCardBean> getCreditCard();

    @DELETE("user/credit-card")
    Observable<RemoveCreditCardBean> removeCreditCard();

    /**
     * The whole NewOrderBean becomes the request body. With the RxJava adapter, the Observable
     * emits one CreateOrderBean on a 2xx answer, and any other status arrives as onError with an
     * HttpException; the other Observable methods behave the same way.
     */
    @POST("orders")
    Observable<CreateOrderBean> createOrderAndPayBill(@Body NewOrderBean order);

    /**
     * includeHidden is sent as the text true or false.
     */
    @GET("restaurants/{restaurantId}/menu")
    Observable<ArrayList<MenuCategoryBean>> getRestaurantMenu(@Path("restaurantId") long restaurantId, @Query("includeHidden") boolean includeHidden);

    /**
     * userId is a primitive long here, so even 0 is sent as userId=0.
     */
    @GET("user/favorites")
    Observable<ArrayList<MenuCategoryBean>> getFavoritesItems(@Query("userId") long userId);

    @GET("user/email-exists")
    Observable<AlreadyRegisteredBean> isEmailExist(@Query("familyId") String familyId, @Query("email") String email);

    @POST("user/password/reset")
    Observable<ResponseBody> requestResetPassword(@Body RequestPasswordResetBean bean);

    @POST("user/password/verify")
    Observable<VerifyPasswordResetResponseBean> verifyResetPassword(@Body VerifyPasswordResetRequestBean bean);

    @POST("user/login/v2")
    Observable<UserInfoBean> loginV2(@Body LoginV2RequestBean bean);

    @POST("user/login/external")
    Observable<UserInfoBean> externalLogin(@Body ExternalLoginRequestBean bean);

    @POST("user/register")
    Observable<UserInfoBean> createUser(@Body LoginV2RequestBean bean);

    @POST("user/register/external")
    Observable<UserInfoBean> externalCreateUser(@Body ExternalLoginRequestBean bean);

    @POST("user/delete")
    Observable<RequestAccountDeletionPassResponseBean> deleteAccount(@Body DeleteAccountRequestBean bean);

    @POST("user/delete/password")
    Observable<RequestAccountDeletionPassResponseBean> requestAccountDeletionPassword();

    /**
     * The id is a String here, placed into the path as given and percent-encoded where needed.
     */
    @GET("restaurants/{restaurantId}/delivery/start-price")
    Observable<GetDeliveryStartPriceBean> getDeliveryStartPrice(@Path("restaurantId") String restaurantId);

    /**
     * With Void, the response body is not converted, and a successful call emits null.
     */
    @POST("user/device-token")
    Observable<Void> sendDeviceToken(@Body RegisterDeviceTokenBean bean);

    @GET("restaurants/{restaurantId}/delivery")
    Observable<RestaurantDeliveryInfoBean> getDeliveryInfo(@Path("restaurantId") long restaurantId);

    /**
     * Same QueryMap null rule as getZipCodes.
     */
    @GET("delivery/family-prices")
    Observable<ArrayList<GetDeliveryFamilyPriceBean>> getDeliveryFamilyPrices(@QueryMap Map<String, String> params);

    /**
     * Same QueryMap null rule as getZipCodes.
     */
    @GET("delivery/family-postcodes")
    Observable<ArrayList<String>> getFamilyDeliveryPostcodes(@QueryMap Map<String, String> params);

    /** Brand colours of the family (R.string.family_id). */
    @GET("families/{familyId}/customization")
    Observable<AppCustomizationBean> getAppCustomatization(@Path("familyId") String familyId);
}
