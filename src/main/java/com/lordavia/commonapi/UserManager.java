/*
 * Builds, on the first getInstance, a Retrofit client for Api and a CommonAPIConfig describing the
 * app, and loads the saved user from preferences. Every request goes through call, which answers
 * on the main thread and records the run in pending so cancel can drop every answer still due.
 * Requests for a signed-in user send the token held when the method is called. Successful answers
 * that carry a user go through saveUser, which persists it and broadcasts the change; clearUser
 * persists and broadcasts the sign-out.
 */
package com.lordavia.commonapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.MyApp;
import com.lordavia.commonapi.entiy.CommonAPIConfig;
import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.NewRepairResult;
import com.lordavia.commonapi.entiy.OrderInfo;
import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.entiy.ToutiaoResponse;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonapi.entiy.VipProducts;
import com.lordavia.commonapi.util.BroadcastUtil;
import com.lordavia.commonui.account.act.ThreeLoginActivity;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.panotron.net.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import channel.ChannelConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The client of the maker's account server, at the address of the API_BASE_URL setting. Calls run
 * on an I/O thread and answer on the main thread; a failed connection arrives as an IOException.
 * It keeps the signed-in user, with its token, across starts, and tells the screens when the user
 * changes.
 */
public class UserManager {
    /**
     * Event codes that BroadcastUtil sends when the kept user changes: saveUser sends 1 or 3, and
     * clearUser sends 2.
     */
    public static final int USER_SIGNED_IN = 1;
    public static final int USER_SIGNED_OUT = 2;
    public static final int USER_UPDATED = 3;

    private static UserManager instance;
    private final Api api;
    private final Context context;
    private final CommonAPIConfig config;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    /**
     * Subscriptions of the requests still running; each is added on subscribe and removed when its
     * request ends.
     */
    private final CompositeDisposable pending = new CompositeDisposable();
    /**
     * null means signed out. The doOnNext hooks that change it run on the main thread, since they
     * come after observeOn in call, and every change is persisted.
     */
    private User2 user;

    /**
     * Each method is a POST on the base URL. The form-encoded ones send their Field and FieldMap
     * entries as the body, and a FieldMap that is empty adds no fields. user_token travels as a
     * header.
     */
    interface Api {
        @FormUrlEncoded
        @POST("user/login")
        Observable<ResponseResult<UserAndVipTime>> login(@FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST("sms/send")
        Observable<ResponseResult<String>> sendSmsCode(@Field("phone") String phone, @Field("type") int type);

        @FormUrlEncoded
        @POST("user/register")
        Observable<ResponseResult<User2>> register(@Field("account") String account, @Field("pwd") String pwd, @Field("code") String code,
                                                   @Field("token") String token, @Field("type") int type);

        @FormUrlEncoded
        @POST("user/resetPassword")
        Observable<ResponseResult<User2>> resetPassword(@Field("phone") String phone, @Field("code") String code,
                                                        @Field("token") String token, @Field("pwd") String pwd);

        @FormUrlEncoded
        @POST("user/bindPhone")
        Observable<ResponseResult<User2>> bindPhone(@Header("user_token") String userToken, @Field("phone") String phone,
                                                    @Field("code") String code, @Field("token") String token);

        @FormUrlEncoded
        @POST("email/send")
        Observable<ResponseResult<String>> sendEmail(@Header("user_token") String userToken, @Field("email") String email);

        @FormUrlEncoded
        @POST("email/sendCode")
        Observable<ResponseResult<String>> sendEmailCode(@Field("email") String email, @Field("area") String area);

        @FormUrlEncoded
        @POST("email/sendResetPassword")
        Observable<ResponseResult<String>> sendResetPasswordEmail(@Field("email") String email);

        @POST("user/info")
        Observable<ResponseResult<User2>> fetchUser(@Header("user_token") String userToken);

        @FormUrlEncoded
        @POST("user/update")
        Observable<ResponseResult<User2>> updateUser(@Header("user_token") String userToken, @FieldMap Map<String, String> fields);

        @POST("user/logout")
        Observable<ResponseResult<String>> logout(@Header("user_token") String userToken);

        @FormUrlEncoded
        @POST("vip/products")
        Observable<ResponseResult<VipProducts>> getVipProducts(@Header("user_token") String userToken, @Field("type") int type, @FieldMap Map<String, String> promotion);

        @FormUrlEncoded
        @POST("pay/createOrder")
        Observable<ResponseResult<OrderInfo>> createOrder(@Header("user_token") String userToken, @Field("goods") String goods,
                                                          @Field("channel") String channel, @Field("scene") String scene);

        @FormUrlEncoded
        @POST("pay/confirm")
        Observable<ResponseResult<User2>> confirmOrder(@Header("user_token") String userToken, @Field("order_id") String orderId, @FieldMap Map<String, String> receipt);

        @POST("vip/unsignAlipay")
        Observable<ResponseResult<String>> unsignAlipay(@Header("user_token") String userToken);

        @FormUrlEncoded
        @POST("vip/useDiscount")
        Observable<ResponseResult<String>> useDiscount(@Header("user_token") String userToken, @Field("entry") String entry, @Field("discount_id") String id);

        @FormUrlEncoded
        @POST("feedback/questions")
        Observable<ResponseResult<List<QuestionBean>>> fetchQuestions(@Field("count") int count);

        @POST("feedback/history")
        Observable<ResponseResult<List<RepairHistoryBean>>> fetchRepairHistory(@Header("user_token") String userToken);

        @FormUrlEncoded
        @POST("feedback/detail")
        Observable<ResponseResult<RepairDetail>> getRepairDetail(@Header("user_token") String userToken, @Field("id") String id);

        @FormUrlEncoded
        @POST("feedback/addRecord")
        Observable<ResponseResult<RepairDetail>> addRepairRecord(@Header("user_token") String userToken, @Field("id") String id,
                                                                 @Field("content") String content, @Field("images") String images);

        @FormUrlEncoded
        @POST("feedback/finish")
        Observable<ResponseResult<String>> finishRepair(@Header("user_token") String userToken, @Field("id") String id);

        @FormUrlEncoded
        @POST("feedback/submit")
        Observable<ResponseResult<NewRepairResult>> submitFeedback(@Header("user_token") String userToken, @Field("type") int type,
                                                                   @Field("content") String content, @Field("images") String images,
                                                                   @Field("contact") String contact, @FieldMap Map<String, String> purchase);

        @FormUrlEncoded
        @POST("moderation/check")
        Observable<ToutiaoResponse> checkImage(@Field("image_data") String imageData);
    }

    private UserManager(Context context) {
        this.context = context;
        // The storage URL is the base URL plus "bos/", and the same value fills both storage URL
        // slots of the config.
        String bos = ApiClient.baseUrl(context) + "bos/";
        PackageInfo app;
        try {
            app = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // No config can be built without the version data, so the failure is rethrown
            // unchecked and getInstance throws.
            throw new IllegalStateException(e);
        }
        config = CommonAPIConfig.Build.create(context.getPackageName())
                .setAppKey(context.getString(R.string.api_app_key), context.getString(R.string.api_secret_key))
                .setAppChannel(ChannelConfig.getInstance().getChannel())
                .setVersion(app.versionName)
                .setVersionCode(app.versionCode)
                .setHuaweiBaseBosUrl(bos, bos)
                .build();
        prefs = context.getSharedPreferences("lordavia_user", Context.MODE_PRIVATE);
        // Gson gives null for a null string, so with nothing saved the user stays null and the app
        // starts signed out.
        user = gson.fromJson(prefs.getString("user", null), User2.class);
        // createWithScheduler(io) makes every request subscribe on the I/O scheduler, so callers
        // never need subscribeOn.
        api = new Retrofit.Builder()
                .baseUrl(ApiClient.baseUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(Api.class);
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            // Needs MyApp's context and an initialised ChannelConfig, so the first call must come
            // after MyApp.onCreate has set both up.
            instance = new UserManager(MyApp.getContext());
        }
        return instance;
    }

    /**
     * Answers on the main thread; cancel() drops the answers of calls still running. A call
     * leaves the pending set when it ends or is disposed, so that it holds no finished observer.
     */
    private <T> Observable<T> call(Observable<T> request) {
        // defer makes a new holder for each subscription, so subscribing twice to one Observable
        // tracks each run on its own. The holder carries the Disposable from doOnSubscribe to
        // doFinally, which runs on completion, on error or on dispose.
        return Observable.defer(() -> {
            AtomicReference<Disposable> running = new AtomicReference<>();
            return request.observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(d -> {
                        running.set(d);
                        // clear, used by cancel, leaves the set usable, so calls started after a
                        // cancel are tracked again.
                        pending.add(d);
                    })
                    .doFinally(() -> pending.delete(running.get()));
        });
    }

    private String token() {
        // null when signed out; Retrofit leaves out a header whose value is null, so such requests
        // reach the server without user_token.
        return user == null ? null : user.getUser_token();
    }

    public Context getContext() {
        return context;
    }

    /**
     * The app's id and where its avatars and feedback images are stored.
     */
    public CommonAPIConfig getConfig() {
        return config;
    }

    public boolean isLogin() {
        return user != null;
    }

    public User2 getUser() {
        return user;
    }

    public void saveUser(User2 user) {
        // Whether this counts as a sign-in depends only on whether a user was kept before, so
        // saving over any kept user reports USER_UPDATED.
        boolean signedIn = this.user == null;
        this.user = user;
        // apply writes in the background, but the field is already set, so reads made right after
        // see the new user.
        prefs.edit().putString("user", gson.toJson(user)).apply();
        BroadcastUtil.sendEvent(signedIn ? USER_SIGNED_IN : USER_UPDATED);
    }

    /**
     * Keeps the user a successful answer brings.
     */
    private void keepUser(ResponseResult<User2> result) {
        // Code 0 means success; any other code leaves the kept user as it was.
        if (result.getCode() == 0) {
            saveUser(result.getData());
        }
    }

    /**
     * Signs out on this device.
     */
    public void clearUser() {
        user = null;
        // The removal is persisted too, so the next start loads no user.
        prefs.edit().remove("user").apply();
        BroadcastUtil.sendEvent(USER_SIGNED_OUT);
    }

    /**
     * Opens the sign-in screens.
     */
    public void login(Context context) {
        // NEW_TASK lets a context that is not an activity, such as the application's, start the
        // screen.
        context.startActivity(new Intent(context, ThreeLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Signs in by phone or e-mail with a password, or with what a third-party SDK handed over; on
     * success the user is kept.
     */
    public Observable<ResponseResult<UserAndVipTime>> login(Context context, LoginingInfo info) {
        Map<String, String> fields = new HashMap<>();
        fields.put("type", Integer.toString(info.getType()));
        // Without third-party info, the account and password are sent; with it, only one id taken
        // from the SDK's info is sent, as third_id.
        if (info.getThreeLoginInfo() == null) {
            fields.put("account", info.getPhoneOrEmail());
            fields.put("pwd", info.getPwd());
        } else {
            fields.put("third_id", thirdPartyId(info.getThreeLoginInfo()));
        }
        return call(api.login(fields)).doOnNext(result -> {
            if (result.getCode() == 0) {
                // The answer wraps the user together with its VIP time, and only the user part is
                // kept.
                saveUser(result.getData().getUser());
            }
        });
    }

    private static String thirdPartyId(LoginResult.ThreeLoginInfo info) {
        // The fields are tried in the order listed and the first non-empty one wins; for example,
        // with only getWeixinCode set, that code is returned. When none is set, an empty string is
        // sent rather than no field.
        for (String id : new String[]{info.getQqAccessToken(), info.getWeixinCode(), info.getZfbAuthCode(), info.getHuaweiOpenId()}) {
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }
        return "";
    }

    /**
     * type: 0 registration, 2 binding, 3 password reset. The answer is the token that goes with the
     * code.
     */
    public Observable<ResponseResult<String>> sendSmsCode(String phone, int type) {
        return call(api.sendSmsCode(phone, type));
    }

    /**
     * Registers by phone (type -1) or e-mail (type 3) with the code sent there; the new user is
     * signed in.
     */
    public Observable<ResponseResult<User2>> register(Context context, String account, String pwd, String code, String token, int type) {
        // Only register keeps the user it is answered with; resetPassword and bindPhone answer
        // with a user too but leave the kept one as it is.
        return call(api.register(account, pwd, code, token, type)).doOnNext(this::keepUser);
    }

    public Observable<ResponseResult<User2>> resetPassword(String phone, String code, String token, String newPwd) {
        return call(api.resetPassword(phone, code, token, newPwd));
    }

    public Observable<ResponseResult<User2>> bindPhone(String phone, String code, String token) {
        // Two tokens are sent: the user's session token in the header, and the token parameter,
        // the one sendSmsCode answered with, in the body.
        return call(api.bindPhone(token(), phone, code, token));
    }

    /**
     * Binds the e-mail to the signed-in account and mails it.
     */
    public Observable<ResponseResult<String>> sendEmail(String email) {
        return call(api.sendEmail(token(), email));
    }

    /**
     * area is the mail's language: "cn", "tr" or "en".
     */
    public Observable<ResponseResult<String>> sendEmailCode(String email, String area) {
        return call(api.sendEmailCode(email, area));
    }

    public Observable<ResponseResult<String>> sendResetPasswordEmail(String email) {
        return call(api.sendResetPasswordEmail(email));
    }

    /**
     * Refreshes the signed-in user from the server and keeps it.
     */
    public Observable<ResponseResult<User2>> fetchUser() {
        // Without a token the request is still sent, with no header; the answer's code then
        // decides whether anything is kept.
        return call(api.fetchUser(token())).doOnNext(this::keepUser);
    }

    /**
     * Changes what is given (null leaves a field as it is; sex is always sent: 0 male, 1 female, -1
     * not set). headImgKey is the avatar's object name in the cloud store.
     */
    public Observable<ResponseResult<User2>> updateUserInfo(String headImgKey, String headImgSource, String name, String email, int sex, String birthday) {
        Map<String, String> fields = new HashMap<>();
        putIfGiven(fields, "head", headImgKey);
        putIfGiven(fields, "head_source", headImgSource);
        putIfGiven(fields, "name", name);
        putIfGiven(fields, "email", email);
        putIfGiven(fields, "birthday", birthday);
        // sex is an int, so it is always sent, with -1 meaning not set.
        fields.put("sex", Integer.toString(sex));
        // Unlike fetchUser, the answer here does not replace the kept user.
        return call(api.updateUser(token(), fields));
    }

    /**
     * Leaves out null values, because Retrofit rejects a null value inside a FieldMap; a key that
     * is left out is not sent at all.
     */
    private static void putIfGiven(Map<String, String> fields, String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
    }

    /**
     * Ends the session on the server; the caller then signs out here.
     */
    public Observable<ResponseResult<String>> requestLogout() {
        return call(api.logout(token()));
    }

    /**
     * A new object name in the cloud store for a file of the signed-in user.
     */
    public String generateObjectName(String ext) {
        // ext must include its dot, since nothing is added in between; for example, id "42" and
        // ".jpg" give "42/" plus a random UUID plus ".jpg", and signed-out callers get names under
        // "guest/".
        String owner = user == null ? "guest" : user.getId();
        return owner + "/" + UUID.randomUUID() + ext;
    }

    /**
     * Asks the image moderation service about a Base64 image.
     */
    public Observable<ToutiaoResponse> checkImage(String base64Image) {
        return call(api.checkImage(base64Image));
    }

    public boolean isVip() {
        return user != null && user.isVip();
    }

    /**
     * Whether the user has a renewing subscription, in any state.
     */
    public boolean hasSubscription() {
        // Every status other than SUB_STATUS_not counts as having a subscription.
        return user != null && user.getSubscribe_status() != User2.SUB_STATUS_not;
    }

    public String getUserId() {
        return user == null ? null : user.getId();
    }

    /**
     * type 1 asks for the products of Huawei's store; a promotion's product is sold beside them.
     */
    public Observable<ResponseResult<VipProducts>> getVipProducts(int type, String promoCommodityId) {
        Map<String, String> promotion = new HashMap<>();
        // Without a promotion the map stays empty and no promotion field is sent.
        putIfGiven(promotion, "promo_commodity_id", promoCommodityId);
        return call(api.getVipProducts(token(), type, promotion));
    }

    /**
     * An order for goods (JSON of the products and counts), to pay through channel.
     */
    public Observable<ResponseResult<OrderInfo>> createOrder(String goodsJson, String channel, String scene) {
        return call(api.createOrder(token(), goodsJson, channel, scene));
    }

    /**
     * Asks the server to credit a paid order; the store's receipt goes with it when there is one.
     * On success the user, with the VIP time, is kept.
     */
    public Observable<ResponseResult<User2>> confirmOrder(String orderId, String purchaseData, String signature) {
        Map<String, String> receipt = new HashMap<>();
        // Both receipt fields are optional, so a payment without a store receipt sends only
        // order_id.
        putIfGiven(receipt, "purchase_data", purchaseData);
        putIfGiven(receipt, "signature", signature);
        return call(api.confirmOrder(token(), orderId, receipt)).doOnNext(this::keepUser);
    }

    /**
     * Cancels the Alipay renewal agreement.
     */
    public Observable<ResponseResult<String>> unsignAlipay() {
        return call(api.unsignAlipay(token()));
    }

    /**
     * Tells the server a promotion was used, and from which entry.
     */
    public Observable<ResponseResult<String>> useDiscount(String entry, String discountId) {
        return call(api.useDiscount(token(), entry, discountId));
    }

    /**
     * The most asked questions, count of them; 0 for all.
     */
    public Observable<ResponseResult<List<QuestionBean>>> fetchQuestions(int count) {
        return call(api.fetchQuestions(count));
    }

    public Observable<ResponseResult<List<RepairHistoryBean>>> fetchRepairHistory() {
        return call(api.fetchRepairHistory(token()));
    }

    public Observable<ResponseResult<RepairDetail>> getRepairDetail(String id) {
        return call(api.getRepairDetail(token(), id));
    }

    /**
     * Adds the user's text and pictures (object names in the cloud store) to a feedback.
     */
    public Observable<ResponseResult<RepairDetail>> addRepairRecord(String id, String content, List<String> imageKeys) {
        // The keys are sent as one JSON array string, for example ["a.jpg","b.jpg"]; the lists are
        // told to reload only when the code is 0.
        return call(api.addRepairRecord(token(), id, content, gson.toJson(imageKeys))).doOnNext(this::announceFeedback);
    }

    public Observable<ResponseResult<String>> finishRepair(String id) {
        return call(api.finishRepair(token(), id)).doOnNext(this::announceFeedback);
    }

    /**
     * Opens a feedback; purchaseData, when given, is a store purchase the user reports.
     */
    public Observable<ResponseResult<NewRepairResult>> submitFeedback(int type, String content, List<String> imageKeys, String contact, String purchaseData) {
        Map<String, String> purchase = new HashMap<>();
        putIfGiven(purchase, "purchase_data", purchaseData);
        // The images are encoded the same way as in addRepairRecord; a null list becomes the JSON
        // text null.
        return call(api.submitFeedback(token(), type, content, gson.toJson(imageKeys), contact, purchase)).doOnNext(this::announceFeedback);
    }

    /**
     * The feedback lists reload after a change.
     */
    private void announceFeedback(ResponseResult<?> result) {
        if (result.getCode() == 0) {
            // Sent through BroadcastUtil, not LocalBroadcastHelper, so receivers must listen for
            // ACTION_REFRESH.
            BroadcastUtil.sendBroadcast(new Intent(BroadcastUtil.ACTION_REFRESH));
        }
    }

    public void cancel() {
        // Disposes every running call, so neither their doOnNext hooks nor the callers' observers
        // get anything more, and empties the set while leaving it open to new calls.
        pending.clear();
    }
}
