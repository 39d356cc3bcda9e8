/*
 * Builds one OkHttp client with a file-backed cookie jar and 10-second connect, read and write
 * timeouts, and hands it to RxHttp. It then turns on debug logging, sets the base URL from a
 * string resource, and sets up a cache that is read when the network request fails and that leaves
 * the "time" parameter out of cache keys.
 */
package com.pritano.cleaning.phone.util;

import android.app.Application;

import com.pritano.cleaning.phone.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

public class HttpInit {
    public static void init(Application application) {
        // Cookies persist in a file under the app's external cache directory.
        File cookieStore = new File(application.getExternalCacheDir(),"RxHttpCookie");

        //okHttpClient
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cookieStore))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        // 初始化RxHttp
        RxHttp.init(okHttpClient);
        RxHttp.setDebug(true, true);
        // 接口地址（res/values/config.xml）
        RxHttp.setBaseUrl(application.getString(R.string.api_base_url));

        // 设置缓存，网络请求失败时读取缓存
        RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), "RxHttpCache"), 100 * 1000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // 生成缓存key时忽略time参数
        RxHttpPlugins.setExcludeCacheKeys("time");
    }

}
