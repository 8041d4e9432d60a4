/*
 * Builds one shared Retrofit client and exposes its endpoints as thin methods returning Call or
 * RxJava Observable results. The first getInstance call creates the client: getRetrofit wires a
 * Gson converter, an RxJava adapter bound to the io scheduler, and an OkHttp client whose
 * interceptor stamps every request with common headers and a date-derived security token. Most
 * public methods pass their arguments straight to NetworkAPI, and a few first build a query map or
 * wrap arguments in a request bean. A 401 response from any call clears the stored user data
 * through ProfileUtils before the response reaches the caller.
 */
package com.jalnetro.jalnetro.network;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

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
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.schedulers.Schedulers;

public class NetworkService {
    /**
     * Timeouts are in milliseconds and applied with TimeUnit.MILLISECONDS in getOkHttpClient:
     * connect and read each allow 15 seconds, and writes allow 20.
     */
    private static final int RESPONSE_TIMEOUT = 15000;//15sec
    private static final int CONNECTION_TIMEOUT = 15000;//15sec
    private static final int WRITE_TIMEOUT = 20000;//20sec

    /**
     * Created once in the constructor from the Retrofit instance, and every endpoint method
     * delegates to it.
     */
    private NetworkAPI service;

    private static final String VERSION_HEADER_FIELD_NAME = "version";
    private static final String BUILD_HEADER_FIELD_NAME = "build";
    private static final String PLATFORM_HEADER_FIELD_NAME = "platform";
    private static final String API_VERSION_HEADER_FIELD_NAME = "api_version";

    private static final String API_VERSION = "1.0";

    /**
     * Read only when the singleton is built, so changing this public field afterwards does not
     * affect the existing client.
     */
    public static String SERVER_START_POINT = "https://api.ordering-service.example/api/";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile NetworkService instance;

    /**
     * Only the Context from the first call is kept. The header interceptor captures it for token
     * lookup and logout on every later request, whatever context later callers pass.
     */
    public static NetworkService getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkService.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a client.
                if (instance == null) {
                    instance = new NetworkService(context);
                }
            }
        }
        return instance;
    }

    private NetworkService(Context context) {
        this.service = getRetrofit(context).create(NetworkAPI.class);
    }

    private Retrofit getRetrofit(Context context) {
        // Binding the call adapter to the io scheduler makes each returned Observable perform its
        // request on an io thread.
        return new Retrofit.Builder()
                .baseUrl(SERVER_START_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(getOkHttpClient(context))
                .build();
    }

    /**
     * Interceptors run in the order added, so the logging interceptor sees each request after the
     * common headers are attached.
     */
    private OkHttpClient getOkHttpClient(Context context) {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(RESPONSE_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(getInterceptor(context))
                .addInterceptor(getHttpLoggingInterceptor())
                .build();
    }

    //add common headers
    private Interceptor getInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request request = chain.request();
                final Request.Builder builder = request.newBuilder();
                // Content-Type is added only to POST requests. addHeader appends, so a header
                // already on the request is not replaced.
                if (request.method().equals("POST")) {
                    builder.addHeader("Content-Type", "application/json; charset=utf-8");
                }

                // With a null context no token is looked up, and the request goes out without
                // Authorization-Token.
                if (context != null) {
                    String token = ProfileUtils.getProfileIWaiterToken(context);
                    // The header is sent only when Util.isEmptyProfileString does not treat the
                    // stored token as empty.
                    if (!Util.isEmptyProfileString(token)) {
                        builder.addHeader("Authorization-Token", token);
                    }
                }


                // These headers go on every request. The security token is recomputed for each
                // one, so it changes when the GMT date rolls over.
                builder.addHeader("Security-Token", getSecurityToken())
                        .addHeader(VERSION_HEADER_FIELD_NAME, "6.12.0")
                        .addHeader(BUILD_HEADER_FIELD_NAME, Integer.toString(567))
                        .addHeader(PLATFORM_HEADER_FIELD_NAME, "Android " + android.os.Build.VERSION.RELEASE)
                        .addHeader(API_VERSION_HEADER_FIELD_NAME, API_VERSION);


                // Passes the rebuilt request to the next interceptor or the network. An
                // IOException here propagates to whoever executes the Call or subscribes to the
                // Observable.
                Response response = chain.proceed(builder.build());

                //Unauthorized
                if (response.code() == 401) {
                    // On a 401 the stored profile data is deleted, but the response is still
                    // returned unchanged, so the caller sees the error too.
                    logout(context);
                }

                return response;
            }
        };
    }

    private void logout(Context context) {
        ProfileUtils.deleteUserData(context);
    }

    private Interceptor getHttpLoggingInterceptor() {
        // Level NONE makes this interceptor log nothing; raising the level enables request and
        // response logging.
        return new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
    }

    /**
     * Sends the search text as zipcode with a limit of 10 results, compared with 1000 for the
     * restaurant and family postcode lookups.
     */
    public Call<ArrayList<String>> getZipCodes(String text, String countryId) {
        Map<String, String> params = new HashMap<>();
        params.put("zipcode", text);
        params.put("countryId", countryId);
        params.put("limit", "10");// to limit the response size from server
        return service.getZipCodes(params);
    }

    public Call<ArrayList<UserAddressesBean>> getAddressesSearch(String text, String countryId) {
        return service.getAddresses(text, countryId);
    }

    public Observable<ArrayList<UserAddressesBean>> getAddressesSearchObservable(String text, String countryId) {
        return service.getAddressesObservable(text, countryId);
    }

    public Observable<PromoCodeResponse> checkPromoCode(String promoCode, long restaurantId) {
        return service.checkPromoCode(promoCode, restaurantId);
    }

    public Observable<ArrayList<PaymentMethod>> calculatePaymentFees(NewOrderInfo orderInfo) {
        return service.calculatePaymentFees(orderInfo);
    }

    public Observable<BraintreeClientToken> getBraintreeClientToken(int restaurantId) {
        return service.getBraintreeClientToken(restaurantId);
    }

    public Observable<ArrayList<SpecialOffer>> getSpecialOffers(int restaurantId) {
        return service.getSpecialOffers(restaurantId);
    }

    public Observable<GeocodeBean> getGeocodeDataByPlaceId(String placeId) {
        return service.getGeocodeDataByPlaceId(placeId);
    }

    /**
     * Coordinates become strings via String.valueOf, so 52.37 becomes "52.37". zipCode is added
     * only when postCode is non-null and non-empty, so null or "" leaves the key out entirely.
     */
    public Observable<DeliveryZoneRadiusBean> getDeliveryZones(String restaurantId, double latitude, double longitude, String postCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("restaurantId", restaurantId);
        params.put("lat", String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));
        if (postCode != null && !postCode.isEmpty())
            params.put("zipCode", postCode);
        return service.getZoneBaseDelivery(params);
    }

    public Observable<FamilyBean> getRestaurantsById(String restaurantId) {
        return service.getRestaurantsById(restaurantId);
    }

    public Observable<UpdateUserInfoResponse> updateUserInfo(UserBean userInfoBean) {
        return service.updateUserInfo(userInfoBean);
    }

    /**
     * Sends zipcode as an empty string with limit 1000 instead of a search term, scoped by
     * restaurantId.
     */
    public Observable<ArrayList<DeliveryPriceBean>> getZipCodesByRestId(String restaurantId) {
        Map<String, String> params = new HashMap<>();
        params.put("zipcode", "");
        params.put("restaurantId", restaurantId);
        params.put("limit", "1000");// to limit the response size from server
        return service.getZipCodesByRestId(params);
    }

    public Observable<UserInfoBean> getUserInfo() {
        return service.getUserInfo();
    }

    public Observable<ArrayList<Order>> getUserOrders(Long userId) {
        return service.getUserOrders(userId);
    }

    public Call<String> updateBundleId(Map<String, String> params) {
        return service.updateBundle(params);
    }

    public Observable<UserInfoBean> createGuestUserBean(GuestUserBean bean) {
        return service.createGuestUser(bean);
    }

    public Observable<CheckZipCodeBean> checkZipCode(String areaCode, long countryId) {
        return service.getCheckZipCode(areaCode, countryId);
    }

    /**
     * orderId is parsed before any request is made. A value such as "123" becomes 123L, while a
     * non-numeric or null string throws NumberFormatException to the caller instead of arriving as
     * an Observable error.
     */
    public Observable<ArrayList<ReorederBean>> getReorder(String orderId) {
        return service.getReorder(Long.parseLong(orderId));
    }

    public Observable<UserInfoBean> loginUser(LoginUserBean bean) {
        return service.loginUser(bean);
    }

    public Observable<NeedUpdateBean> checkUpdate(Map<String, String> params) {
        return service.checkUpdate(params);
    }

    public Observable<CreditCardBean> updateCreditCard(Map<String, String> params) {
        return service.updateCreditCard(params);
    }

    public Observable<CreditCardBean> getCreditCard() {
        return service.getCreditCard();
    }

    public Observable<RemoveCreditCardBean> removeCreditCard() {
        return service.removeCreditCard();
    }

    public Observable<CreateOrderBean> createOrder(NewOrderBean order) {
        return service.createOrderAndPayBill(order);
    }

    /**
     * Always passes false as the second NetworkAPI argument.
     */
    public Observable<ArrayList<MenuCategoryBean>> getRestaurantMenu(long restaurantId) {
        return service.getRestaurantMenu(restaurantId, false);
    }

    public Observable<ArrayList<MenuCategoryBean>> getFavoritesItems(long userIf) {
        return service.getFavoritesItems(userIf);
    }

    public Observable<AlreadyRegisteredBean> isEmailExist(String familyId, String email) {
        return service.isEmailExist(familyId, email);
    }

    public Observable<ResponseBody> requestPasswordReset(RequestPasswordResetBean bean) {
        return service.requestResetPassword(bean);
    }

    public Observable<VerifyPasswordResetResponseBean> verifyPasswordReset(VerifyPasswordResetRequestBean bean) {
        return service.verifyResetPassword(bean);
    }

    /**
     * Wraps the credentials and countryId into a LoginV2RequestBean body.
     */
    public Observable<UserInfoBean> loginV2(String email, String password, long countryId) {
        return service.loginV2(new LoginV2RequestBean(email, password, countryId));
    }

    public Observable<UserInfoBean> externalLogin(ExternalLoginRequestBean bean) {
        return service.externalLogin(bean);
    }

    public Observable<UserInfoBean> createUser(LoginV2RequestBean bean) {
        return service.createUser(bean);
    }

    public Observable<UserInfoBean> externalCreateUser(ExternalLoginRequestBean bean) {
        return service.externalCreateUser(bean);
    }

    /**
     * The password is sent wrapped in a DeleteAccountRequestBean body.
     */
    public Observable<RequestAccountDeletionPassResponseBean> deleteAccount(String password) {
        return service.deleteAccount(new DeleteAccountRequestBean(password));
    }

    public Observable<RequestAccountDeletionPassResponseBean> requestDeletionPassword() {
        return service.requestAccountDeletionPassword();
    }

    public Observable<GetDeliveryStartPriceBean> requestDeliveryStartPrice(String restaurantId) {
        return service.getDeliveryStartPrice(restaurantId);
    }

    /**
     * With a Void result, subscribers learn only whether the call completed or failed.
     */
    public Observable<Void> sendDeviceToken(int userIf, String deviceToken) {
        return service.sendDeviceToken(new RegisterDeviceTokenBean(userIf, deviceToken));
    }

    public Observable<RestaurantDeliveryInfoBean> getRestaurantDeliveryInfo(long restaurantId) {
        return service.getDeliveryInfo(restaurantId);
    }

    /**
     * Uses the same optional zipCode rule as getDeliveryZones, but the coordinates arrive as
     * strings and are passed through untouched.
     */
    public Observable<ArrayList<GetDeliveryFamilyPriceBean>> getDeliveryFamilyPrice(String id, String lat, String lng, String postCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("familyId", id);
        params.put("lat", lat);
        params.put("lng", lng);
        if (postCode != null && !postCode.isEmpty())
            params.put("zipCode", postCode);
        return service.getDeliveryFamilyPrices(params);
    }

    /**
     * zipCode is put without the null or empty check used by the two delivery-price lookups, and
     * the limit is 1000.
     */
    public Observable<ArrayList<String>> getFamilyDeliveryPostcodes(String zipCode, String familyId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("zipCode", zipCode);
        params.put("familyId", familyId);
        params.put("limit", "1000");
        return service.getFamilyDeliveryPostcodes(params);
    }

    public Observable<AppCustomizationBean> getAppCustomatization(String restaurantId) {
        return service.getAppCustomatization(restaurantId);
    }

    /**
     * Produces the Security-Token header value: the current date formatted dd/MM/yyyy in GMT,
     * hashed with MD5 and written as lowercase hex. The 16-byte digest always yields 32
     * characters. If MD5 is unavailable, fixed error text is returned instead, and the header is
     * still sent with it.
     */
    @NonNull
    private static String getSecurityToken() {
        StringBuilder hexString = new StringBuilder();

        try {
            // Locale.US and GMT keep the date string independent of the device's locale and time
            // zone, so every device yields the same token on a given GMT day.
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            sdfDate.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateUtc = sdfDate.format(new Date());

            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; the date string holds only digits and
            // slashes.
            md.update(dateUtc.getBytes());

            byte byteData[] = md.digest();

            for (byte aByteData : byteData) {
                // Masking with 0xFF turns a negative byte into 0..255 before formatting, so byte
                // -1 gives "ff" rather than a sign-extended value. %02x pads single digits, so 10
                // gives "0a".
                hexString.append(String.format("%02x", 0xFF & aByteData));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returning here discards whatever the builder holds, and callers receive this text as
            // the token.
            return "getSecurityCode() error";
        }
        return hexString.toString();
    }
}
