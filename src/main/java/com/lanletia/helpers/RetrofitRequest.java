package com.lanletia.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.network.Consts;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one Retrofit client for its two backends. Calls whose path starts with
 * "rapid-deployment/" go to the shift service (base and token set by ShiftPresenter), all others
 * to the main API (Consts.DOMAIN) with the app token AppSettingsPresenter.getToken stores. The
 * system property "lanletia.backend" points both at one server (URL + "/api/", URL + "/shift/").
 */
public class RetrofitRequest {

    /** Preference holding the main API's app token. */
    public static final String APP_TOKEN = "com.lanletia.helpers.APP_TOKEN." + Consts.COMPANY_ID;
    private static final String SHIFT_PATH = "rapid-deployment/";
    private static RetrofitRequest instance;

    private final String backend = System.getProperty("lanletia.backend");
    private final HttpUrl mainBase;
    private final Api api;
    private volatile HttpUrl shiftBase;
    private volatile String shiftToken;

    private RetrofitRequest() {
        mainBase = HttpUrl.get(backend != null ? backend + "/api/" : Consts.DOMAIN);
        Handler mainThread = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(mainBase)
                .client(new OkHttpClient.Builder().addInterceptor(this::route).build())
                .callbackExecutor(mainThread::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }

    /** The one instance of the process (the context is not kept). */
    public static synchronized RetrofitRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitRequest();
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }

    /** Sets the shift service's base with no token. */
    public void setCustomBaseUrl(String baseUrl) {
        setRetrofitBuilderWithToken(baseUrl, null);
    }

    /** Sets the shift service's base and the token sent with its calls. */
    public void setRetrofitBuilderWithToken(String baseUrl, String token) {
        shiftBase = HttpUrl.get(backend != null ? backend + "/shift/" : baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");
        shiftToken = token;
    }

    /** The "error" and "message" of an error body; "error" is never null. */
    public HashMap<String, String> getErrorMsg(ResponseBody errorBody) {
        HashMap<String, String> map = new HashMap<>();
        map.put("error", "");
        map.put("message", AppController.getInstance().getString(R.string.something_went_wrong));
        try {
            JsonObject json = JsonParser.parseString(errorBody.string()).getAsJsonObject();
            for (String key : map.keySet()) {
                if (json.has(key) && json.get(key).isJsonPrimitive()) {
                    map.put(key, json.get(key).getAsString());
                }
            }
        } catch (Exception e) {
            // not a JSON object: keep the defaults
        }
        return map;
    }

    /** Sends each call to its service's base with that service's token. */
    private okhttp3.Response route(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String path = request.url().encodedPath().substring(mainBase.encodedPath().length());
        String query = request.url().encodedQuery();
        boolean isShift = path.startsWith(SHIFT_PATH);
        HttpUrl url = (isShift ? shiftBase : mainBase).resolve(query == null ? path : path + "?" + query);
        String token = isShift ? shiftToken : AppController.getInstance().preferenceHelper.getString(APP_TOKEN);
        Request.Builder builder = request.newBuilder().url(url);
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        return chain.proceed(builder.build());
    }
}
