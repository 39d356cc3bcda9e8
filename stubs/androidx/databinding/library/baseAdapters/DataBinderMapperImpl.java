// Stand-in for data binding's generated androidx.databinding.library.baseAdapters.DataBinderMapperImpl.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

/**
 * Empty body, whereas the generated class implements the layout and BR-id lookups.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
