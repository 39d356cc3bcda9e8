// Stand-in for RxHttp's rxhttp.wrapper.cookie.CookieStore (RxHttp is not served): an OkHttp cookie
// jar kept in memory and in one file per host under the given directory.
package rxhttp.wrapper.cookie;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps cookies per host in a memory map, filled lazily from one file per host whose lines are
 * parsed back with Cookie.parse; each save replaces cookies of the same name, domain and path,
 * drops expired ones and rewrites that host's file.
 */
public class CookieStore implements CookieJar {

  private final File directory;
  private final Map<String, List<Cookie>> memory = new HashMap<>();

  public CookieStore(File directory) {
    this.directory = directory;
  }

  @Override
  public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    List<Cookie> stored = load(url);
    for (Cookie cookie : cookies) {
      stored.removeIf(old -> old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
          && old.path().equals(cookie.path()));
      stored.add(cookie);
    }
    stored.removeIf(cookie -> cookie.expiresAt() < System.currentTimeMillis());
    StringBuilder lines = new StringBuilder();
    for (Cookie cookie : stored) {
      lines.append(cookie).append('\n');
    }
    try {
      directory.mkdirs();
      Files.write(new File(directory, url.host()).toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public synchronized List<Cookie> loadForRequest(HttpUrl url) {
    List<Cookie> result = new ArrayList<>();
    for (Cookie cookie : load(url)) {
      if (cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
        result.add(cookie);
      }
    }
    return result;
  }

  private List<Cookie> load(HttpUrl url) {
    List<Cookie> cookies = memory.get(url.host());
    if (cookies == null) {
      cookies = new ArrayList<>();
      File file = new File(directory, url.host());
      if (file.isFile()) {
        try {
          for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            Cookie cookie = Cookie.parse(url, line);
            if (cookie != null) {
              cookies.add(cookie);
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      memory.put(url.host(), cookies);
    }
    return cookies;
  }
}
