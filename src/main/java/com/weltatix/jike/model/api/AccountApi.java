/*
 * Static entry points for account work: most public methods build a request with RequestFactory
 * against a /users, /avatars or footprint endpoint and return an Observable that does nothing
 * until subscribed. A successful login flows first into a save step, where saveUserProfile writes
 * the profile to UserManager and tags the stats, patch and crash services. It then goes to one of
 * two handlers. The full handler also clears the database cache, chat cache, websocket, red dots
 * and prefetches config; the light handler only posts an update event. Several login callbacks
 * store an SsoToken before saving, and the static handler fields are read at call time, so
 * replacing one changes each path that calls it.
 */
package com.weltatix.jike.model.api;

import com.weltatix.jike.business.chat.message.ChatSender;
import com.weltatix.jike.business.finduser.domain.ContactsInfoStore;
import com.weltatix.jike.business.login.domain.AutoUser;
import com.weltatix.jike.business.map.data.FootprintResponse;
import com.weltatix.jike.business.personalupdate.create.SendingPostManager;
import com.weltatix.jike.business.sso.domain.SsoToken;
import com.weltatix.jike.business.unread.MeEntryRepository;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.contract.LocationProvider;
import com.weltatix.jike.core.domain.ServerResponse;
import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.core.function.BiResponseMapper;
import com.weltatix.jike.core.function.DrawableBitmapTransformer;
import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.core.log.Logger;
import com.weltatix.jike.core.util.DisplayUtil;
import com.weltatix.jike.core.util.RxUtils;
import com.weltatix.jike.core.util.SystemUtil;
import com.weltatix.jike.data.server.meta.TextNeo;
import com.weltatix.jike.data.server.meta.user.CheckDeprecatedPhone;
import com.weltatix.jike.data.server.meta.user.CheckOccupied;
import com.weltatix.jike.data.server.meta.user.Sms;
import com.weltatix.jike.data.server.meta.user.UserAvatarStatus;
import com.weltatix.jike.data.server.response.NeedSetPasswordResponse;
import com.weltatix.jike.data.server.response.TextNeoListResponse;
import com.weltatix.jike.data.server.response.user.CheckOccupiedResponse;
import com.weltatix.jike.data.server.response.user.SchoolMajorListResponse;
import com.weltatix.jike.data.server.response.user.SmsResponse;
import com.weltatix.jike.data.server.response.user.StringListResponse;
import com.weltatix.jike.data.server.response.user.UserAvatarStatusResponse;
import com.weltatix.jike.data.server.response.user.UserResponse;
import com.weltatix.jike.event.EmptyMarker;
import com.weltatix.jike.event.UserUpdateEvent;
import com.weltatix.jike.ex.NeedLoginException;
import com.weltatix.jike.global.DcConfigManager;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.global.SsoTokenManager;
import com.weltatix.jike.global.UserManager;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.helper.DeviceIds;
import com.weltatix.jike.helper.ImageUtil;
import com.weltatix.jike.helper.RegexPatterns;
import com.weltatix.jike.model.room.RgAppDatabase;
import com.weltatix.jike.network.RequestFactory;
import com.weltatix.jike.network.ex.HttpException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class AccountApi {

    //—————————————————————————————————————————用户保存——————————————————————————————————————————

    /**
     * 保存用户信息并传输数据给下游
     *
     * @return 用户信息包装
     */
    private static Observable<UserResponse> saveUserSingle(UserResponse user) {
        // Single.create runs saveUserAndEmit on the subscribing thread when subscribed, so the
        // profile is saved before the user is passed on; toObservable lets the result chain with
        // doOnNext and flatMap in the login handlers.
        return Single.create((SingleOnSubscribe<UserResponse>) emitter -> saveUserAndEmit(user, emitter)).toObservable();
    }

    /**
     * Saving comes first and the emitter fires only after it returns; if saveUserProfile throws,
     * onSuccess is never reached and Single.create turns the exception into an error for the
     * subscriber.
     */
    private static void saveUserAndEmit(UserResponse user, SingleEmitter<? super UserResponse> emitter) {
        saveUserProfile(user);
        emitter.onSuccess(user);
    }

    /**
     * 保存并初始化用户
     *
     * @param userWrapper 用户信息包装
     */
    private static Observable<UserResponse> fullLogin(UserResponse userWrapper) {
        // Runs userSaver first, so the refresh steps in refreshAfterLogin see a profile already
        // written to UserManager.
        return userSaver.call(userWrapper).doOnNext(AccountApi::refreshAfterLogin);
    }

    /**
     * Side effects of a full login, run once per emitted user after it has been saved; they drop
     * cached state before the new session is used.
     */
    private static void refreshAfterLogin(UserResponse user) {
        // 发送用户信息更新事件
        EventBusHelper.post(new UserUpdateEvent(false, user));
        // 重置本地数据库
        RgAppDatabase.obtainDatabase().clearCacheAsync();
        // 重置连接
        // the chat's socket subscription goes with the socket: the next chat opened subscribes again
        ChatSender.clearCache();
        ServiceHub.getWebsocketService().disconnect();
        // 重置红点
        MeEntryRepository.resetAll();
        // 预取动态配置
        ConfigApi.prefetchDynamicConfig();
    }

    /**
     * 保存登录用户并发送更新事件
     *
     * @param user 用户信息
     */
    private static Observable<UserResponse> lightLogin(UserResponse user) {
        // Saves through the same userSaver as fullLogin but skips the database, chat, websocket,
        // red-dot and config resets.
        return userSaver.call(user).doOnNext(AccountApi::saveLightUser);
    }

    private static void saveLightUser(UserResponse user) {
        // The extra true argument is the only difference from the event posted by
        // refreshAfterLogin.
        EventBusHelper.post(new UserUpdateEvent(false, user, true));
    }

    /**
     * Callers invoke these single-method fields rather than the methods directly, so reassigning a
     * field changes every caller that goes through it.
     */
    private static DrawableBitmapTransformer<UserResponse, Observable<UserResponse>> userSaver = AccountApi::saveUserSingle;

    /**
     * 切换用户，如果直接使用请使用 {@link #selectLoginHandler(UserResponse, Boolean)}
     */
    private static BiResponseMapper<UserResponse, Boolean, Observable<UserResponse>> loginHandlerSelector = AccountApi::selectLoginHandler;

    /**
     * 正常用户保存
     */
    private static DrawableBitmapTransformer<UserResponse, Observable<UserResponse>> fullLoginHandler = AccountApi::fullLogin;

    /**
     * 轻量用户保存
     */
    private static DrawableBitmapTransformer<UserResponse, Observable<UserResponse>> lightLoginHandler = AccountApi::lightLogin;

    /**
     * isLightLogin is unboxed, so a null flag throws NullPointerException before any handler runs;
     * true picks lightLoginHandler and false picks fullLoginHandler.
     */
    private static Observable<UserResponse> selectLoginHandler(UserResponse user, Boolean isLightLogin) {
        return isLightLogin ? lightLoginHandler.call(user) : fullLoginHandler.call(user);
    }

    //—————————————————————————————————————自动登录—————————————————————————————————————————

    private static AutoUser cachedAutoUser;

    /**
     * Synchronized lazy load: the first call parses the JSON cached under jike_auto_user and keeps
     * the result in cachedAutoUser for later calls.
     */
    public static synchronized AutoUser getAutoUser() {
        if (cachedAutoUser == null) {
            cachedAutoUser = JsonUtil.fromJson(ImageUtil.readCachedString("jike_auto_user"), AutoUser.class);
        }
        // When parsing yields null the field stays null, so the next call reads the cache again;
        // callers get AutoUser.ofEmpty() instead of null.
        if (cachedAutoUser == null) {
            return AutoUser.ofEmpty();
        }
        return cachedAutoUser;
    }

    /**
     * Ignores its argument and completes without emitting, so downstream map steps such as
     * completeLogin never run.
     */
    private static Observable<UserResponse> emptyLogin(AutoUser autoUser) {
        return Observable.empty();
    }

    //fetch user by auto user
    public static Observable<UserResponse> loginWithAutoUser(AutoUser autoUser) {
        // An auto user marked notForLogin skips the network call entirely.
        if (autoUser.notForLogin()) {
            return emptyLogin(AutoUser.ofRandom());
        }
        // Only a 403 from /users/login is turned into an empty completion; non-HTTP errors and
        // every other status code still reach the subscriber.
        return RequestFactory.jsonRequest(UserResponse.class)
                .param("username", autoUser.getUsername())
                .param("password", autoUser.getPassword())
                .post("/users/login")
                .onErrorResumeNext(AccountApi::recoverLoginError);
    }

    private static ObservableSource<UserResponse> recoverLoginError(Throwable error) {
        // login with invalid auto user, recover
        if (error instanceof HttpException && ((HttpException) error).statusCode == 403) {
            return emptyLogin(AutoUser.ofRandom());
        }
        return Observable.error(error);
    }

    /**
     * 登录并将保存好数据
     *
     * @param username 用户名
     * @param password 密码
     * @return 用户名
     */
    public static Observable<String> loginWithUsername(final String username, String password) {
        // The username is checked locally first; an invalid one fails with an error and no request
        // is sent.
        if (!RegexPatterns.isValidUsername(username)) {
            return Observable.error(new Exception("username not valid"));
        }
        // flatMap waits for the token, save and full-login refresh, then map drops the user and
        // emits the username the caller passed in.
        return RequestFactory.jsonRequest(UserResponse.class)
                .responseFilter(AccountApi::isNotSuccess)
                .param("username", username)
                .param("password", password)
                .post("/users/login")
                .flatMap(AccountApi::onUsernameLoginSuccess)
                .map(user -> keepUsername(username, user));
    }

    /**
     * Reports true for every response that is not a SuccessResponse; it is the response filter of
     * the username login.
     */
    private static Boolean isNotSuccess(ServerResponse res) {
        return !(res instanceof SuccessResponse);
    }

    /**
     * Records a token with platform jike before the full login handler saves the user; openId is
     * filled only when both the response and its user are present, otherwise it stays unset.
     */
    private static ObservableSource<UserResponse> onUsernameLoginSuccess(UserResponse user) {
        Logger.info("login with jike success");
        SsoToken token = new SsoToken("phone");
        token.platform = "jike";
        if (user != null && user.user != null) {
            token.openId = user.user.getOpenId();
        }
        SsoTokenManager.getInstance().setToken(token);
        return fullLoginHandler.call(user);
    }

    private static String keepUsername(String username, UserResponse ignored) {
        return username;
    }

    // ————————————————手机注册登录相关——————————————————————

    public static Observable<Sms> requestSmsCode(String areaCode, String mobilePhoneNumber, String action) {
        return RequestFactory.jsonRequest(SmsResponse.class)
                .param("areaCode", areaCode)
                .param("mobilePhoneNumber", mobilePhoneNumber)
                .param("action", action)
                .post("/users/getSmsCode")
                .map(AccountApi::extractSms);
    }

    /**
     * Unwraps the data payload; if it is null, RxJava's map rejects the null with a
     * NullPointerException error.
     */
    private static Sms extractSms(SmsResponse data) {
        Logger.debug("sms code received");
        return data.data;
    }

    public static Observable<CheckOccupied> checkPhoneOccupied(String areaCode, String phone) {
        // Any request error is replaced by CheckOccupiedResponse.mockSuccess() before
        // dataTransformer runs, so subscribers never see a failure from this endpoint.
        return RequestFactory.jsonRequest(CheckOccupiedResponse.class)
                .param("method", "phone")
                .param("areaCode", areaCode)
                .param("mobilePhoneNumber", phone)
                .post("/users/checkOccupied")
                .onErrorReturn(AccountApi::mockOccupied)
                .compose(RxUtils.dataTransformer());
    }

    private static CheckOccupiedResponse mockOccupied(Throwable ignored) {
        return CheckOccupiedResponse.mockSuccess();
    }

    /**
     * 请求更换废号信息
     */
    public static Observable<CheckDeprecatedPhone> requestChangeDeprecatedPhone() {
        // Posts with no parameters and emits the server body parsed directly as
        // CheckDeprecatedPhone.
        return RequestFactory.jsonRequest(CheckDeprecatedPhone.class)
                .post("/users/changeDeprecatedNumber");
    }

    /**
     * 注册或登录
     *
     * @param areaCode    区号
     * @param phone       手机号
     * @param verifyCode  验证码
     * @return 是否需要设置密码
     */
    public static Observable<Boolean> mixLoginWithPhone(String areaCode, String phone, String verifyCode) {
        // Registers or logs in by SMS code; the emitted boolean tells the caller whether the
        // account still needs a password.
        return RequestFactory.jsonRequest(NeedSetPasswordResponse.class)
                .param("areaCode", areaCode)
                .param("mobilePhoneNumber", phone)
                .param("smsCode", verifyCode)
                .post("/users/mixLoginWithPhone")
                .map(AccountApi::onMixLoginSuccess);
    }

    /**
     * Runs inside map: a token is stored, the full login handler is started with a bare subscribe,
     * and the needSetPassword flag is emitted. With the handlers assigned in this class the save
     * and refresh run synchronously during that subscribe, before the flag is returned. The
     * response is passed where a UserResponse is expected, so NeedSetPasswordResponse is a
     * UserResponse type.
     */
    private static Boolean onMixLoginSuccess(NeedSetPasswordResponse res) {
        Logger.info("mix login with phone success");
        SsoToken token = new SsoToken("phone");
        SsoTokenManager.getInstance().setToken(token);
        fullLoginHandler.call(res).subscribe();
        return res.needSetPassword;
    }

    /**
     * 使用密码登录手机号
     */
    public static Observable<UserResponse> loginWithPhoneAndPassword(String areaCode, String phone,
        String password) {
        return RequestFactory.jsonRequest(UserResponse.class)
                .param("password", password)
                .param("mobilePhoneNumber", phone)
                .param("areaCode", areaCode)
                .post("/users/loginWithPhoneAndPassword")
                .map(AccountApi::onPhoneLoginSuccess);
    }

    /**
     * Same pattern as onMixLoginSuccess: token set, full login started by a bare subscribe, and
     * the response emitted unchanged.
     */
    private static UserResponse onPhoneLoginSuccess(UserResponse user) {
        SsoToken token = new SsoToken("phone");
        SsoTokenManager.getInstance().setToken(token);
        fullLoginHandler.call(user).subscribe();
        return user;
    }

    /**
     * 修改登录密码
     */
    public static Observable<Object> resetPassword(String newPassword) {
        // Emits the raw server body as Object; nothing local is updated.
        return RequestFactory.jsonRequest(Object.class)
                .param("newPassword", newPassword)
                .post("/users/resetPassword");
    }

    //校验验证码并返回是否需要设置密码
    public static Observable<Boolean> verifySmsCode(String areaCode, String phone, String code) {
        // Only checks the code; unlike mixLoginWithPhone it sets no token and saves no user.
        return RequestFactory.jsonRequest(NeedSetPasswordResponse.class)
                .param("smsCode", code)
                .param("mobilePhoneNumber", phone)
                .param("areaCode", areaCode)
                .post("/users/verifySmsCode")
                .map(AccountApi::getNeedSetPassword);
    }

    private static Boolean getNeedSetPassword(NeedSetPasswordResponse res) {
        return res.needSetPassword;
    }

    //忘记密码重置有验证码之后的重置密码
    public static Observable<Object> forgetPassword(String areaCode, String phone, String newPassword) {
        return RequestFactory.jsonRequest(UserResponse.class)
                .param("areaCode", areaCode)
                .param("mobilePhoneNumber", phone)
                .param("newPassword", newPassword)
                .post("/users/forgetPassword")
                .map(user -> onForgetPasswordSuccess(user));
    }

    /**
     * Unlike the other phone paths, sets the token platform to phone explicitly before starting
     * the full login; the emitted Object is the UserResponse itself.
     */
    private static Object onForgetPasswordSuccess(UserResponse user) {
        SsoToken token = new SsoToken("phone");
        token.platform = "phone";
        SsoTokenManager.getInstance().setToken(token);
        fullLoginHandler.call(user).subscribe();
        return user;
    }

    //注册用户、绑定手机
    public static Observable<Boolean> bindMobilePhone(String areaCode, String phone, String smsVerifyCode) {
        return RequestFactory.jsonRequest(NeedSetPasswordResponse.class)
                .param("areaCode", areaCode)
                .param("mobilePhoneNumber", phone)
                .param("smsCode", smsVerifyCode)
                .post("/users/bindMobilePhone")
                .map(AccountApi::onBindPhoneSuccess);
    }

    /**
     * Binding uses the light handler, so the saved user gets an update event but no database,
     * socket or red-dot reset.
     */
    private static Boolean onBindPhoneSuccess(NeedSetPasswordResponse res) {
        lightLoginHandler.call(res).subscribe();
        return res.needSetPassword;
    }

    //————————————————————————————————————————保存用户定位
    public static void saveLocation(LocationProvider.Location location) {
        // Throws if getCountry() returns null.
        if (!location.getCountry().equals("中国")) {
            //不在中国时标记 fcm_first
            ServiceHub.getStoreService().put("fcm_first", true);
        }
        // A null default time zone sends the literal unknown instead of an ID.
        TimeZone tz = TimeZone.getDefault();
        // Fire-and-forget: the request is subscribed here and the caller gets nothing back.
        RequestFactory.jsonRequest(Object.class)
                .param("coordType", location.getCoordType())
                .param("city", location.getProvince())
                .param("lng", location.getLongitude())
                .param("lat", location.getLatitude())
                .param("timezone", tz != null ? tz.getID() : "unknown")
                .post("/users/saveDeviceInfo")
                .subscribe();
    }

    /**
     * Posts device identifiers to the same endpoint saveLocation uses, also subscribed immediately
     * with no result returned.
     */
    public static void saveDeviceIds() {
        RequestFactory.jsonRequest(Object.class)
                .param("imei", DeviceIds.getDeviceId())
                .param("guid", DeviceIds.getGuid())
                .param("instanceid", DeviceIds.getInstanceId())
                .post("/users/saveDeviceInfo")
                .subscribe();
    }

    //保存自己到本地
    public static Observable<UserResponse> fetchCurrentUser() {
        // Calls getProfile with a null username and saves each emitted profile before passing it
        // on, so subscribers receive a user already stored locally.
        return getProfile(null).doOnNext(AccountApi::saveUserProfile);
    }

    /**
     * Shared by saveUserAndEmit, fetchCurrentUser and completeLogin. It dereferences user.user, so
     * a response without a user throws here. The UserManager write comes first; the id, username
     * and screen name are then copied to the stats, patch and crash services, the beta flag goes
     * to the store, and an EmptyMarker is posted last.
     */
    private static void saveUserProfile(UserResponse user) {
        UserManager.getInstance().saveUserResponse(user);
        ServiceHub.getStatService().setUserId(user.user.id);

        ServiceHub.getPatchService()
                .put("username", user.user.username)
                .put("screenName", user.user.screenName())
                .put("betaUser", DisplayUtil.isBetaUser() ? "1" : "0")
                .put("imei", DeviceIds.getDeviceId());

        ServiceHub.getCrashService().setUserId(user.user.screenName());
        // patchVersion is the size of the patch service after the puts above.
        ServiceHub.getCrashService()
                .withExtra("username", user.user.username)
                .withExtra("patchVersion", ServiceHub.getPatchService().size());

        ServiceHub.getStoreService().put("beta_user", user.user.isBetaUser);
        EventBusHelper.post(new EmptyMarker());
    }

    public static Observable<UserResponse> getProfile(String username) {
        return RequestFactory.jsonRequest(UserResponse.class)
                .param("username", username)
                .get("/users/profile");
    }

    public static Observable<Object> editScreenName(String screenName) {
        // The response filter accepts every response, then flatMap refetches and saves the current
        // user, so the emitted value is the fresh profile.
        return RequestFactory.jsonRequest(Object.class)
                .responseFilter(AccountApi::alwaysSucceed)
                .param("screenName", screenName)
                .post("/users/editProfile")
                .flatMap(AccountApi::refetchProfile);
    }

    private static Boolean alwaysSucceed(ServerResponse res) {
        return true;
    }

    private static ObservableSource refetchProfile(Object res) {
        return fetchCurrentUser();
    }

    //存储用户的偏好
    public static Observable<Object> savePreference(String key, Object value) {
        // Wraps the pair one level deeper: savePreference("k", v) becomes
        // editProfileField("preferences", {k: v}) and then the params map {preferences: {k: v}}.
        Map<String, Object> preferences = new HashMap<>();
        preferences.put(key, value);
        return editProfileField("preferences", preferences);
    }

    public static Observable<Object> editProfileField(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return editProfile(map);
    }

    /**
     * Each edit ends by refetching the profile, so subscribers get the updated UserResponse rather
     * than the SuccessResponse.
     */
    public static Observable<Object> editProfile(Map<String, Object> params) {
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .postParams("/users/editProfile", params)
                .flatMap(AccountApi::refetchProfileAfter);
    }

    private static ObservableSource refetchProfileAfter(SuccessResponse res) {
        return fetchCurrentUser();
    }

    public static Observable<SuccessResponse> likeAvatar(String username, boolean isLike) {
        // A logged-out user gets the login window and a NeedLoginException; no request is sent.
        if (!UserManager.getInstance().isLoginUser()) {
            //未登录的情况下.播放toast
            Navigator.showLoginWindowFor(DcConfigManager.getManifest().base.loginToast.LIKE);
            return Observable.error(new NeedLoginException());
        }
        // isLike true posts to /avatars/like and false to /avatars/unlike, with the username sent
        // as id.
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .param("id", username)
                .post(isLike ? "/avatars/like" : "/avatars/unlike");
    }

    public static Observable<UserAvatarStatus> getAvatarStatus(String id) {
        return RequestFactory.jsonRequest(UserAvatarStatusResponse.class)
                .param("username", id)
                .get("/avatars/getAvatarStatus")
                .map(AccountApi::extractAvatarStatus);
    }

    private static UserAvatarStatus extractAvatarStatus(UserAvatarStatusResponse data) {
        return data.data;
    }

    //————————————————————————————————————————切换账号

    /**
     * 清除本地配置
     */
    private static void resetLocalData() {
        // Clears the SSO token first; the environment list is removed only when the build is not
        // debuggable.
        SsoTokenManager.getInstance().clearToken();
        //正式包的情况下.清除环境配置数据
        if (!SystemUtil.isDebuggable()) {
            ServiceHub.getStoreService().remove("env_list");
        }
        ContactsInfoStore.clearContactsInfo();
        //清空当前数据库重新生成.
        RgAppDatabase.obtainDatabase().clearCacheAsync();
        ServiceHub.getCacheService().clear();
        ContactsInfoStore.clearContactsInfo();
        SendingPostManager.reset(true);
    }

    /**
     * 从本地缓存登录用户
     */
    public static Observable<String> loginWithCachedUser() {
        // The stream is empty when the cached auto user is not for login or the server answers
        // 403; completeLogin is then skipped and no username is emitted.
        return loginWithAutoUser(getAutoUser()).map(AccountApi::completeLogin);
    }

    /**
     * Saves the profile before resetLocalData runs. It then drops the chat cache, posts an update
     * event flagged true, disconnects the websocket and resets red dots, and emits the account's
     * username.
     */
    private static String completeLogin(UserResponse user) {
        saveUserProfile(user);
        // 重置操作
        resetLocalData();
        ChatSender.clearCache();

        EventBusHelper.post(new UserUpdateEvent(true, user));

        ServiceHub.getWebsocketService().disconnect();
        MeEntryRepository.resetAll();
        return user.user.username;
    }

    public static Observable<SchoolMajorListResponse> searchSchool(String name) {
        return RequestFactory.jsonRequest(SchoolMajorListResponse.class)
                .param("keywords", name)
                .get("/users/searchSchool");
    }

    public static Observable<StringListResponse> searchMajor(String name) {
        return RequestFactory.jsonRequest(StringListResponse.class)
                .param("keywords", name)
                .get("/users/searchMajor");
    }

    public static Observable<List<TextNeo>> getRelationshipStates() {
        return RequestFactory.jsonRequest(TextNeoListResponse.class)
                .get("/users/getRelationshipStates")
                .map(AccountApi::extractStates);
    }

    private static List<TextNeo> extractStates(TextNeoListResponse data) {
        return data.data;
    }

    /**
     * 根据手机号，验证是否允许可以登录
     */
    public static Observable<SuccessResponse> isAllowLoginByPhone(String areaCode, String phone) {
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .param("areaCode", areaCode)
                .param("mobilePhoneNumber", phone)
                .post("/users/isAllowLoginJellow");
    }

    /**
     * 根据用户名，验证是否允许可以登录
     */
    public static Observable<SuccessResponse> isAllowLoginByUsername(String username) {
        // Both login-permission checks post to the same endpoint and differ only in whether the
        // account is named by phone or by username.
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .param("username", username)
                .post("/users/isAllowLoginJellow");
    }

    public static Observable<FootprintResponse> getFootprint(String username) {
        return RequestFactory.jsonRequest(FootprintResponse.class)
                .param("username", username)
                .get("/footprint-service/footprints/show");
    }
}
