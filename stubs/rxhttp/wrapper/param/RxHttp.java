// Stand-in for RxHttp's generated rxhttp.wrapper.param.RxHttp (RxHttp is not served): real OkHttp
// requests against the base URL, the answer parsed by Gson into the asked class and handed out as
// an RxJava 3 Observable (run on the io scheduler). With RxHttpPlugins' cache set, a successful
// answer is stored and read back when the network request fails.
package rxhttp.wrapper.param;

import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;
import rxhttp.RxHttpPlugins;

public class RxHttp {

  private static OkHttpClient okHttpClient = new OkHttpClient();
  private static boolean debug;
  private static String baseUrl = "";

  private final String url;
  /** Form parameters as name/value pairs; null for a request without a body. */
  final List<String[]> params;

  RxHttp(String url, List<String[]> params) {
    this.url = url;
    this.params = params;
  }

  public static void init(OkHttpClient client) {
    okHttpClient = client;
  }

  /**
   * segmentPrint is ignored here; in RxHttp it splits long log output into segments.
   */
  public static void setDebug(boolean debug, boolean segmentPrint) {
    RxHttp.debug = debug;
  }

  /** The domain that relative request paths are resolved against (the real library's @DefaultDomain). */
  public static void setBaseUrl(String url) {
    baseUrl = url;
  }

  public static RxHttpFormParam postForm(String url) {
    return new RxHttpFormParam(url);
  }

  public static RxHttpNoBodyParam get(String url) {
    return new RxHttpNoBodyParam(url);
  }

  public <T> Observable<T> asClass(Class<T> type) {
    return Observable.fromCallable(() -> new Gson().fromJson(execute(), type)).subscribeOn(Schedulers.io());
  }

  private String fullUrl() {
    if (url.startsWith("http")) {
      return url;
    }
    boolean domainSlash = baseUrl.endsWith("/");
    boolean urlSlash = url.startsWith("/");
    if (domainSlash && urlSlash) {
      return baseUrl + url.substring(1);
    }
    return domainSlash || urlSlash ? baseUrl + url : baseUrl + "/" + url;
  }

  private String execute() throws IOException {
    Request.Builder builder = new Request.Builder().url(fullUrl());
    StringBuilder key = new StringBuilder(params == null ? "GET " : "POST ").append(fullUrl());
    if (params != null) {
      FormBody.Builder form = new FormBody.Builder();
      for (String[] param : params) {
        form.add(param[0], param[1]);
        if (!RxHttpPlugins.getExcludeCacheKeys().contains(param[0])) {
          key.append('&').append(param[0]).append('=').append(param[1]);
        }
      }
      builder.post(form.build());
    }
    Request request = builder.build();
    File cacheFile = RxHttpPlugins.getCacheMode() == null ? null
        : new File(RxHttpPlugins.getCacheDir(), ByteString.encodeUtf8(key.toString()).md5().hex());
    Response response;
    try {
      response = okHttpClient.newCall(request).execute();
    } catch (IOException e) {
      if (cacheFile == null || !cacheFile.isFile()) {
        throw e;
      }
      if (debug) {
        Log.d("RxHttp", request.method() + " " + request.url() + " failed, cached answer used: " + e);
      }
      return new String(Files.readAllBytes(cacheFile.toPath()), StandardCharsets.UTF_8);
    }
    try (Response closing = response) {
      String body = closing.body().string();
      if (debug) {
        Log.d("RxHttp", request.method() + " " + request.url() + " -> " + closing.code() + " " + body);
      }
      if (!closing.isSuccessful()) {
        // RxHttp raises HttpStatusCodeException here, which keeps the status code and body; this
        // plain IOException carries only the code and URL in its message.
        throw new IOException("HTTP " + closing.code() + " " + request.url());
      }
      if (cacheFile != null) {
        writeCache(cacheFile, body);
      }
      return body;
    }
  }

  /** Stores the answer, then drops the oldest entries while the cache is over its size. */
  private static void writeCache(File cacheFile, String body) throws IOException {
    cacheFile.getParentFile().mkdirs();
    Files.write(cacheFile.toPath(), body.getBytes(StandardCharsets.UTF_8));
    List<File> files = new ArrayList<>(Arrays.asList(cacheFile.getParentFile().listFiles()));
    files.sort(Comparator.comparingLong(File::lastModified));
    long total = 0;
    for (File file : files) {
      total += file.length();
    }
    for (File file : files) {
      if (total <= RxHttpPlugins.getCacheMaxSize()) {
        break;
      }
      if (file.equals(cacheFile)) {
        continue;
      }
      total -= file.length();
      file.delete();
    }
  }
}
