/*
 * Builds and hands out the app's Retrofit clients. Each uses the configured base URL, the scalar
 * and then the Gson converter, and RxJava call adapters that subscribe on the io scheduler and
 * deliver on the main thread. The two authenticated clients append the access token to each
 * request and cache the bodies of successful GETs. On a 401, their authenticator refreshes the
 * tokens through the non-authenticated client. A shared flag and condition variable let one thread
 * refresh at a time while other authenticated requests wait. init builds the non-authenticated
 * client first because the refresh depends on it.
 */
package seltavan.app.model.retrofit;

import com.model.ConfigurationSingleton;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.ConditionVariable;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import seltavan.app.common.BaseActivity;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.AccessTokenRefresh;
import seltavan.app.model.services.AuthService;
import seltavan.app.utility.Log;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import com.seltavan.apibase.GsonProvider;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitSingleton {
    /**
     * Set only by the thread that is refreshing tokens; compareAndSet in the authenticator picks
     * that one thread.
     */
    private static final AtomicBoolean isRefreshingTokens=new AtomicBoolean(false);
    /**
     * Starts open, so requests pass straight through; it is closed for the length of a refresh and
     * reopened in a finally block.
     */
    private static final ConditionVariable refreshTokenLock=new ConditionVariable(true);
    /**
     * OkHttp's default read timeout in milliseconds, reused as the longest time any thread waits
     * for a refresh to finish.
     */
    private static final int DEFAULT_TIMEOUT=new OkHttpClient.Builder().build().readTimeoutMillis();
    /**
     * Running request counter used as the id in log lines; increments happen under the class lock.
     */
    private static long sentCount;
    private static final CharSequence CUSTOMER_DISABLED="Customer does not exist or is disabled";
    private static RetrofitSingleton ourInstance=new RetrofitSingleton();
    private Retrofit retrofitAuth;
    private Retrofit retrofitNonAuth;
    private Retrofit retrofitNonCachingAuth;
    private Retrofit serviceAuthRetrofit;

    /**
     * Logs each call and sets the User-Agent. With isAuth set, it waits out a token refresh,
     * appends the access token and caches the bodies of successful GETs.
     */
    public static class LoggingAndAuthInterceptor implements Interceptor {
        private final boolean isAuth;

        private LoggingAndAuthInterceptor(boolean isAuth) {
            this.isAuth=isAuth;
        }

        // Keeps the access token out of the log.
        private static HttpUrl withoutAccessToken(HttpUrl url) {
            return url.newBuilder().removeAllQueryParameters("access_token").build();
        }

        @Override
        @SuppressLint({"DefaultLocale"})
        public Response intercept(Chain chain) throws IOException {
            Request request=chain.request();
            long startNanos=System.nanoTime();
            long id;
            // The class lock keeps ids unique across threads; the authenticator uses the same lock
            // and counter.
            synchronized (RetrofitSingleton.class) {
                id=++RetrofitSingleton.sentCount;
            }
            Log.appDev(String.format(id + "--> Sending %s request, url: %s", new Object[]{request.method(), withoutAccessToken(request.url())}));
            if (isAuth) {
                // Waits only while a refresh is running; block returns when the lock opens or when
                // the timeout passes, and the token is appended in either case.
                if (RetrofitSingleton.isRefreshingTokens.get()) {
                    RetrofitSingleton.refreshTokenLock.block(RetrofitSingleton.DEFAULT_TIMEOUT);
                }
                // The token is read after the wait, so the request carries the newest stored
                // token.
                request=RetrofitSingleton.setAccessTokenOnURL(request);
            }
            String osVersion="Android " + Build.VERSION.RELEASE;
            Request requestWithUserAgent=request.newBuilder()
                    .header("User-Agent", BaseActivity.APP_NAME_AND_VERSION + " (" + (Build.BRAND + " " + Build.MODEL) + " / " + osVersion + ")")
                    .build();
            Response response=chain.proceed(requestWithUserAgent);
            long endNanos=System.nanoTime();
            // The body stream is consumed here. If reading fails, the error is passed on to the
            // caller.
            String callBody=response.body().string();
            String logBody;
            if (!callBody.isEmpty()) {
                if (response.code() == 200) {
                    // Successful bodies are shortened: a 120-character body logs as its first 50
                    // characters plus "...", and a 60-character body logs whole plus "...". Other
                    // status codes log the whole body.
                    logBody=callBody.substring(0, callBody.length() >= 75 ? 50 : callBody.length()) + "...";
                } else {
                    logBody=callBody;
                }
            } else {
                logBody="No body.";
            }
            // Nanoseconds are divided by 1E6 to give milliseconds, so 12,345,678 ns prints as
            // 12.3ms.
            Log.appDev(String.format("<--" + id + " " + response.code() + " (%.1fms) Got response for url %s. Body: %s", new Object[]{Double.valueOf((((double) (endNanos - startNanos)) / 1E06)), withoutAccessToken(response.request().url()), logBody}));
            response.code();
            // Only successful authenticated GETs are cached. The key is the full URL, and
            // CacheMapSingleton strips the token from it.
            if (isAuth && requestWithUserAgent.method().equals("GET") && response.isSuccessful()) {
                CacheMapSingleton.getInstance().putCacheData(requestWithUserAgent.url().toString(), new CacheData(requestWithUserAgent.url().toString(), callBody));
            }
            // The original body can be read only once, so a new body is built from the same string
            // and content type for Retrofit to parse.
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), callBody)).build();
        }
    }

    /**
     * Fails a request with NoConnectivityException when an activity is known and reports no
     * internet; if no activity is recorded, the request proceeds.
     */
    public static class ConnectivityInterceptor implements Interceptor {
        private ConnectivityInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            if (BaseActivity.getLastBaseActivity() == null || BaseActivity.hasInternet()) {
                return chain.proceed(chain.request());
            }
            NoConnectivityException netEx=new NoConnectivityException();
            Log.appError(netEx.getMessage());
            throw netEx;
        }
    }

    public static class AccessTokenAuthenticator implements Authenticator {
        private AccessTokenAuthenticator() {
        }

        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            // Only the thread that flips the flag from false to true does the refresh; the others
            // take the else branch and wait.
            if (RetrofitSingleton.isRefreshingTokens.compareAndSet(false, true)) {
                // Closing the lock makes new authenticated requests and other 401 handlers block
                // until the finally block reopens it.
                RetrofitSingleton.refreshTokenLock.close();
                try {
                    // The refresh goes through the non-authenticated client, which has no
                    // authenticator and appends no token, so it cannot re-enter this method; it
                    // needs init to have built that client.
                    Call<AccessTokenRefresh> call=RetrofitSingleton.getNonAuth().create(AuthService.class).getTokensWithRefreshToken(ConfigurationSingleton.getInstance().getOauthApplicationKey(), "refresh_token", AccessTokensManager.getInstance().getRefreshToken());
                    long id;
                    synchronized (RetrofitSingleton.class) {
                        id=++RetrofitSingleton.sentCount;
                    }
                    String oldRefreshToken=AccessTokensManager.getInstance().getRefreshToken();
                    String oldAccessToken=AccessTokensManager.getInstance().getAccessToken();
                    new StringBuilder().append(id).append("--> Sending request for new access token. AccessToken: ").append(oldAccessToken).append(", RefreshToken: ").append(oldRefreshToken);
                    // Runs synchronously on the OkHttp thread that received the 401.
                    retrofit2.Response<AccessTokenRefresh> execute=call.execute();
                    execute.message();
                    if (execute.isSuccessful()) {
                        AccessTokenRefresh refreshToken=execute.body();
                        // The counter in AccessTokensManager is incremented before storing, and
                        // its new value is stored with the tokens.
                        int currentReceived=++AccessTokensManager.getInstance().lastReceived;
                        AccessTokensManager.getInstance().setData(refreshToken.getAccessToken(), refreshToken.getRefreshToken(), currentReceived);
                        // Returning a request makes OkHttp retry the original call, and
                        // setAccessTokenOnURL replaces the stale token with the one just stored.
                        return RetrofitSingleton.setAccessTokenOnURL(response.request());
                    }
                    String reason=new String(execute.errorBody().bytes());
                    if (reason.contains("InvalidRefreshTokenException") || reason.contains(RetrofitSingleton.CUSTOMER_DISABLED)) {
                        // Logs out only if an activity exists, the stored refresh token is still
                        // the one this refresh sent, and the user is still logged in, so a token
                        // stored in the meantime does not cause a logout.
                        if (BaseActivity.getLastBaseActivity() != null && oldRefreshToken.equals(AccessTokensManager.getInstance().getRefreshToken()) && AccessTokensManager.getInstance().isUserLoggedIn()) {
                            // When the error names a disabled customer, that reason is chosen over
                            // the invalid-token reason.
                            BaseActivity.LogoutReason logoutReason=reason.contains(RetrofitSingleton.CUSTOMER_DISABLED) ? BaseActivity.LogoutReason.CustomerDisabled : BaseActivity.LogoutReason.RefreshTokenInvalid;
                            BaseActivity lastBaseActivity=BaseActivity.getLastBaseActivity().getLastBaseActivity();
                            ConfigurationSingleton.getInstance();
                            lastBaseActivity.logout(logoutReason, "InvalidRefreshTokenException:  Method: " + PreferencesController.getInstance().getUserPrefs().getString("key_login_method", "unknown"));
                        }
                    }
                    // Null tells OkHttp to stop and return the 401 response to the caller; any
                    // exception above gives the same result.
                    return null;
                } catch (Exception e) {
                    return null;
                } finally {
                    // Clearing the flag before opening the lock lets the next 401 start a fresh
                    // refresh; open wakes every waiting thread.
                    RetrofitSingleton.isRefreshingTokens.set(false);
                    RetrofitSingleton.refreshTokenLock.open();
                }
            } else {
                // Waits for the running refresh, or until the timeout, then retries with whatever
                // token is stored; after a failed refresh that is still the old token.
                RetrofitSingleton.refreshTokenLock.block(RetrofitSingleton.DEFAULT_TIMEOUT);
                return RetrofitSingleton.setAccessTokenOnURL(response.request());
            }
        }
    }

    /**
     * Wraps an RxJava call adapter so each Observable it returns subscribes and observes on the
     * given schedulers.
     */
    public final class ThreadCallAdapter<R, T> implements CallAdapter<R, Observable<T>> {
        CallAdapter<R, Observable<T>> delegateAdapter;
        private Scheduler observerScheduler;
        private Scheduler subscribeScheduler;

        public ThreadCallAdapter(CallAdapter<R, Observable<T>> delegateAdapter, Scheduler subscribeScheduler, Scheduler observerScheduler) {
            this.delegateAdapter=delegateAdapter;
            this.subscribeScheduler=subscribeScheduler;
            this.observerScheduler=observerScheduler;
        }

        @Override
        public Type responseType() {
            return this.delegateAdapter.responseType();
        }

        @Override
        public Observable<T> adapt(Call<R> call) {
            // subscribeOn decides where the call runs; observeOn decides where results and errors
            // are delivered.
            return this.delegateAdapter.adapt(call).subscribeOn(this.subscribeScheduler).observeOn(this.observerScheduler);
        }
    }

    /**
     * Call adapter factory that gives Retrofit the Rx adapters wrapped in ThreadCallAdapter; as a
     * non-static inner class, it is created inside the singleton's init methods.
     */
    public class RxThreadCallAdapter extends CallAdapter.Factory {
        private RxJava2CallAdapterFactory rxFactory=RxJava2CallAdapterFactory.create();
        private Scheduler observerScheduler;
        private Scheduler subscribeScheduler;

        private RxThreadCallAdapter(Scheduler subscribeScheduler, Scheduler observerScheduler) {
            this.subscribeScheduler=subscribeScheduler;
            this.observerScheduler=observerScheduler;
        }

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            CallAdapter<?, ?> adapter=this.rxFactory.get(returnType, annotations, retrofit);
            if (adapter != null) {
                return new ThreadCallAdapter(adapter, this.subscribeScheduler, this.observerScheduler);
            }
            // Null tells Retrofit this factory cannot handle the return type, so Retrofit tries
            // the next factory.
            return null;
        }
    }

    /**
     * On the authenticated client, answers an offline request from the URL cache by throwing
     * NoConnectivityExceptionWithCacheData, or a plain NoConnectivityException when nothing is
     * cached; either way the request never reaches the network.
     */
    public static class OfflineCacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request=chain.request();
            if (BaseActivity.hasInternet()) {
                return chain.proceed(request);
            }
            // This runs before the logging interceptor adds the token, and the cache strips tokens
            // from its keys, so storing and looking up use the same key.
            CacheData cacheData=CacheMapSingleton.getInstance().getCache(request.url().toString());
            if (cacheData != null) {
                throw new NoConnectivityExceptionWithCacheData(cacheData);
            }
            throw new NoConnectivityException();
        }
    }

    public static CharSequence getCustomerDisabledMessage() {
        return CUSTOMER_DISABLED;
    }

    public static int getDefaultTimeout() {
        return DEFAULT_TIMEOUT;
    }

    public static AtomicBoolean getRefreshingTokens() {
        return isRefreshingTokens;
    }

    public static ConditionVariable getRefreshTokenLock() {
        return refreshTokenLock;
    }

    /**
     * Read without the class lock that guards the increments.
     */
    public static long getSentCount() {
        return sentCount;
    }

    public static void setSentCount(long sentCount) {
        RetrofitSingleton.sentCount=sentCount;
    }

    /**
     * Returns a copy of the request whose URL has exactly one access_token query parameter,
     * holding the current token. setQueryParameter replaces existing values, and addQueryParameter
     * is used only when the URL text lacks the name, so "/p?a=1" becomes "/p?a=1&access_token=T".
     */
    private static Request setAccessTokenOnURL(Request request) {
        HttpUrl url;
        if (request.url().toString().contains("access_token")) {
            url=request.url().newBuilder().setQueryParameter("access_token", AccessTokensManager.getInstance().getAccessToken()).build();
        } else {
            url=request.url().newBuilder().addQueryParameter("access_token", AccessTokensManager.getInstance().getAccessToken()).build();
        }
        Objects.toString(url);
        return request.newBuilder().url(url).build();
    }

    public static Request addAccessTokenToRequest(Request request) {
        // Gives callers outside this class the same token rewrite.
        return setAccessTokenOnURL(request);
    }

    /**
     * Builds the authenticated client on first use, which also loads the URL cache.
     */
    public static Retrofit getAuth() {
        if (ourInstance.retrofitAuth == null) {
            getInstance().initAuthRetrofit();
        }
        return ourInstance.retrofitAuth;
    }

    private RetrofitSingleton() {
    }

    public static RetrofitSingleton getInstance() {
        return ourInstance;
    }

    public void forceInitService() {
        initServiceRetrofitAuth();
    }

    /**
     * Rebuilds when either main client is missing or a rebuild is forced. The non-authenticated
     * client is always built first because token refresh uses it. The three other clients are
     * built only for a logged-in user and otherwise stay null.
     */
    public void init(boolean forceReInit) {
        if (this.retrofitAuth == null || this.retrofitNonAuth == null || forceReInit) {
            initNonAuthRetrofit();
            if (AccessTokensManager.getInstance().isUserLoggedIn()) {
                initAuthRetrofit();
                initNonCachingAuthRetrofit();
                initServiceRetrofitAuth();
            }
        }
    }

    private void initAuthRetrofit() {
        // Loads and purges the URL cache before any request can read or write it.
        CacheMapSingleton.getInstance().init();
        new LoggingAndAuthInterceptor(true);
        // Application interceptors run in the order they are added, so the offline check runs
        // before logging and token handling, and an offline request never reaches them.
        OkHttpClient okHttpClient=new OkHttpClient.Builder().authenticator(new AccessTokenAuthenticator()).addInterceptor(new OfflineCacheInterceptor()).addInterceptor(new LoggingAndAuthInterceptor(true)).build();
        this.retrofitAuth=new Retrofit.Builder().baseUrl(ConfigurationSingleton.getInstance().getBaseSiteUrl()).addCallAdapterFactory(new RxThreadCallAdapter(Schedulers.io(), AndroidSchedulers.mainThread())).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create(GsonProvider.INSTANCE.getGsonObject())).client(okHttpClient).build();
    }

    private void initNonAuthRetrofit() {
        // Logging comes before the connectivity check here, so the send line is logged even for a
        // request that then fails offline.
        OkHttpClient okHttpClient=new OkHttpClient().newBuilder().addInterceptor(new LoggingAndAuthInterceptor(false)).addInterceptor(new ConnectivityInterceptor()).build();
        this.retrofitNonAuth=new Retrofit.Builder().baseUrl(ConfigurationSingleton.getInstance().getBaseSiteUrl()).addCallAdapterFactory(new RxThreadCallAdapter(Schedulers.io(), AndroidSchedulers.mainThread())).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create(GsonProvider.INSTANCE.getGsonObject())).client(okHttpClient).build();
    }

    private void initNonCachingAuthRetrofit() {
        new LoggingAndAuthInterceptor(true);
        // Has no offline interceptor, so offline calls are not answered from cache; successful GET
        // bodies are still stored by the logging interceptor.
        OkHttpClient okHttpClient=new OkHttpClient.Builder().authenticator(new AccessTokenAuthenticator()).addInterceptor(new LoggingAndAuthInterceptor(true)).build();
        this.retrofitNonCachingAuth=new Retrofit.Builder().baseUrl(ConfigurationSingleton.getInstance().getBaseSiteUrl()).addCallAdapterFactory(new RxThreadCallAdapter(Schedulers.io(), AndroidSchedulers.mainThread())).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create(GsonProvider.INSTANCE.getGsonObject())).client(okHttpClient).build();
    }

    private void initServiceRetrofitAuth() {
        CacheMapSingleton.getInstance().init();
        // Uses the interceptor with isAuth false and no authenticator, so no token is appended, no
        // bodies are cached and a 401 is returned to the caller unchanged.
        OkHttpClient okHttpClient=new OkHttpClient().newBuilder().addInterceptor(new LoggingAndAuthInterceptor(false)).addInterceptor(new ConnectivityInterceptor()).build();
        this.serviceAuthRetrofit=new Retrofit.Builder().baseUrl(ConfigurationSingleton.getInstance().getBaseSiteUrl()).addCallAdapterFactory(new RxThreadCallAdapter(Schedulers.io(), AndroidSchedulers.mainThread())).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create(GsonProvider.INSTANCE.getGsonObject())).client(okHttpClient).build();
    }

    /**
     * Null until init has run.
     */
    public static Retrofit getNonAuth() {
        return ourInstance.retrofitNonAuth;
    }

    public static Retrofit getNonCachingAuth() {
        return ourInstance.retrofitNonCachingAuth;
    }

    /**
     * True only for a Retrofit HttpException with status 401; any other throwable, including null,
     * gives false.
     */
    public static boolean isHttp401(Throwable throwable) {
        if (!(throwable instanceof HttpException) || ((HttpException) throwable).code() != 401) {
            return false;
        }
        return true;
    }

    /**
     * The same test for status 403.
     */
    public static boolean isHttpForbidden(Throwable throwable) {
        if (!(throwable instanceof HttpException) || ((HttpException) throwable).code() != 403) {
            return false;
        }
        return true;
    }

    public static Retrofit getServiceAuthRetrofit() {
        return ourInstance.serviceAuthRetrofit;
    }
}
