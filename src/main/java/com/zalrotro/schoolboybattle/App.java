/*
 * Android application object that starts analytics and crash reporting, builds shared helpers, and
 * provides the REST client. onCreate stores the static instance first, then builds the
 * ApiInterceptor, FightDataManager and GameSounds. getApi depends on that order: it builds the
 * Retrofit client lazily from mApiInterceptor, so it needs onCreate to have run. Every request
 * made through that client carries the interceptor's common query parameters.
 */
package com.zalrotro.schoolboybattle;

import android.app.Application;
import android.content.pm.PackageManager;

import com.zalrotro.schoolboybattle.api.Api;
import com.zalrotro.schoolboybattle.api.ApiBuilder;
import com.zalrotro.schoolboybattle.ui.helper.FightDataManager;
import com.zalrotro.schoolboybattle.ui.helper.GameSounds;
import com.zalrotro.schoolboybattle.ui.helper.VkHelper;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class App extends Application {

    public static final Gson GSON = new GsonBuilder().create();

    /**
     * Retrofit RequestInterceptor that appends the same five query parameters to every request
     * made through the Api it is attached to.
     */
    public static class ApiInterceptor implements RequestInterceptor {
        private String deviceId;
        private final String locale;
        private String appId;
        private String appVersion;

        public ApiInterceptor(String deviceId, String appId, String appVersion) {
            this.deviceId = deviceId;
            this.appId = appId;
            this.appVersion = appVersion;
            // The locale is read once, when the interceptor is built, so a later change of the
            // default locale is not sent until a new interceptor exists.
            locale = Locale.getDefault().toString();
        }

        @Override
        public void intercept(RequestFacade request) {
            // Encoded query params are added as given, without further URL-encoding by Retrofit.
            request.addEncodedQueryParam("device_id", deviceId);
            request.addEncodedQueryParam("app_id", appId);
            request.addEncodedQueryParam("app_version", appVersion);
            request.addEncodedQueryParam("platform", "android");
            request.addEncodedQueryParam("locale", locale);
        }

        /**
         * Joins the three values with no separator, e.g. device id "abc", app id
         * "schoolboybattles" and version "1.0" give "abcschoolboybattles1.0".
         */
        public String getParamsString() {
            return deviceId + appId + appVersion;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static App instance;
    private GameSounds gameSounds;

    public static App getInstance() {
        return instance;
    }

    private FightDataManager fightDataManager;
    ApiInterceptor mApiInterceptor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        YandexMetrica.activate(getApplicationContext(), getString(R.string.yandex_metrica));
        YandexMetrica.enableActivityAutoTracking(this);
        Fabric.with(this, new Crashlytics());

        VkHelper.init(this);

        // Fallback used when the package-info lookup throws; the error is only printed.
        String version = "1.0";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Built once here; getApi hands this same interceptor to the client it creates.
        mApiInterceptor = new ApiInterceptor(CodeUtils.deviceId(this), "schoolboybattles", version);
        fightDataManager = new FightDataManager(this);
        gameSounds = new GameSounds(this);
    }

    public ApiInterceptor getApiInterceptor() {
        return mApiInterceptor;
    }

    /**
     * Lazily recreates the manager if the field is still null, for example when called before
     * onCreate has run.
     */
    public FightDataManager getFightDataManager() {
        if (fightDataManager == null) {
            fightDataManager = new FightDataManager(this);
        }
        return fightDataManager;
    }

    public GameSounds getGameSounds() {
        return gameSounds;
    }

    private Api mApi;

    /**
     * The client is built on the first call and cached, so later calls reuse the interceptor
     * captured at that moment.
     */
    public Api getApi() {
        if (mApi == null) {
            mApi = ApiBuilder.build(mApiInterceptor);
        }
        return mApi;
    }

    /**
     * Builds a synchronous Retrofit 1 client over OkHttp with 10-second read, connect and write
     * timeouts and no request logging.
     */
    public static Api getStandardApi(ApiInterceptor interceptor) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(System.getProperty("api.url", Api.URL))
                .setClient(new OkClient(okHttpClient))
                .setRequestInterceptor(interceptor);

        return builder.build().create(Api.class);
    }
}
