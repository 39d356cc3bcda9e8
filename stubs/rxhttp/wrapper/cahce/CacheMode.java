// Stand-in for RxHttp's rxhttp.wrapper.cahce.CacheMode (RxHttp is not served); the package name is
// spelled as in the real library.
package rxhttp.wrapper.cahce;

/**
 * RxHttp also offers ONLY_NETWORK, ONLY_CACHE and other modes.
 */
public enum CacheMode {
  /** Ask the network first; when the request fails, answer with the cached response. */
  REQUEST_NETWORK_FAILED_READ_CACHE
}
