// Stand-in for BaseRecyclerViewAdapterHelper's generated com.chad.library.DataBinderMapperImpl.
package com.chad.library;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
