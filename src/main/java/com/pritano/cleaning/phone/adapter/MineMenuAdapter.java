/*
 * Shows a list of drawable resource ids, with each row only setting its image from one id.
 */
package com.pritano.cleaning.phone.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pritano.cleaning.phone.R;

import java.util.List;

public class MineMenuAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<Integer, BaseViewHolder> {
    public MineMenuAdapter(@Nullable List<Integer> data) {
        super(R.layout.login_item_mine, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        // The item is itself a resource id, passed straight to the image view.
        holder.setImageResource(R.id.iv_item, item);
    }
}
