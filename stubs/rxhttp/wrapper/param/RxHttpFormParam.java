// Stand-in for RxHttp's generated rxhttp.wrapper.param.RxHttpFormParam (RxHttp is not served): a
// form post built by RxHttp.postForm.
package rxhttp.wrapper.param;

import java.util.ArrayList;

public class RxHttpFormParam extends RxHttp {

  RxHttpFormParam(String url) {
    super(url, new ArrayList<>());
  }

  /** A null value is sent as an empty string. */
  public RxHttpFormParam add(String key, Object value) {
    params.add(new String[] {key, value == null ? "" : value.toString()});
    return this;
  }
}
