// Stand-in for RxHttp's generated rxhttp.wrapper.param.RxHttpNoBodyParam (RxHttp is not served):
// a get request built by RxHttp.get.
package rxhttp.wrapper.param;

public class RxHttpNoBodyParam extends RxHttp {

  RxHttpNoBodyParam(String url) {
    super(url, null);
  }
}
