// Stand-in for androidx.databinding.DataBinderMapper (data binding is not on Maven Central); only
// what the generated DataBinderMapperImpl classes use.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

/**
 * Unlike the library class, it declares none of the abstract lookups such as getDataBinder or
 * getLayoutId.
 */
public abstract class DataBinderMapper {

  public List<DataBinderMapper> collectDependencies() {
    return Collections.emptyList();
  }
}
