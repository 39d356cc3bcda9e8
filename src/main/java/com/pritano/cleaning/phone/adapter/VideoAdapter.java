/*
 * Shows video cards with a thumbnail, the duration, the original size, and an estimate of the
 * space saved and the size after compression. Both estimates come from getSizeV, and the other
 * text fields come straight from the model.
 */
package com.pritano.cleaning.phone.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.entity.MediaModel;
import com.pritano.cleaning.phone.util.FileUtil;

public class VideoAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<MediaModel, BaseViewHolder> {
    public VideoAdapter() {
        super(R.layout.item_vid);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        QMUIFrameLayout frameLayout = holder.getView(R.id.qfl_item);
        // Rounds the card corners by 5 dp, converted to pixels for this screen.
        frameLayout.setRadius(com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(getContext(), 5));
        Glide.with(getContext()).load(item.getPath()).into((ImageView) holder.getView(R.id.iv_item));
        holder.setText(R.id.tv_item1, item.getDuration());

        // 按压缩后约为原大小的 30% 估算可释放空间
        long releasableSize = item.getSizeV() / 10 * 7;
        // Dividing before multiplying drops the remainder, so a size of 1005 gives 100 * 7 = 700
        // releasable.
        holder.setText(R.id.tv_item2, "预计可释放空间：" + FileUtil.formatSize(releasableSize));
        holder.setText(R.id.tv_item3, "原视频：" + item.getSize());
        // Worked out as the total minus the releasable part, so 1005 shows 305, and the two
        // figures always add up to getSizeV.
        holder.setText(R.id.tv_item4, "预计压缩后：" + FileUtil.formatSize(item.getSizeV() - releasableSize));
    }
}
