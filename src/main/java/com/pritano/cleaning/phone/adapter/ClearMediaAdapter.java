/*
 * Shows a sectioned list where header rows show text and media rows show an image loaded from the
 * same content field. allItems mirrors the non-header rows and is rebuilt on setList, and
 * selection and the all-selected check are measured against it. Taps on media rows toggle
 * selection and report the all-selected state to the listener. deleteSelected removes the chosen
 * rows and also drops any header that would be left with no media under it.
 */
package com.pritano.cleaning.phone.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.entity.ClearMediaModel;
import com.pritano.cleaning.phone.view.OnPickerChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ClearMediaAdapter extends com.chad.library.adapter.base.BaseSectionQuickAdapter<ClearMediaModel, BaseViewHolder> implements com.chad.library.adapter.base.listener.OnItemClickListener {

    // 所有非标题的媒体项
    private final List<ClearMediaModel> allItems = new ArrayList<>();
    /**
     * Holds only media rows: onItemClick ignores headers, and select-all copies from allItems.
     */
    private final List<ClearMediaModel> selectedItems = new ArrayList<>();

    public ClearMediaAdapter() {
        // The first layout is for header rows and the second for media rows.
        super(R.layout.item_clear_media_title, R.layout.item_clear_media, null);
        setOnItemClickListener(this);
    }

    /**
     * Rebuilt from scratch on each call, so allItems never keeps rows from an earlier list.
     */
    private void collectMediaItems(List<ClearMediaModel> data) {
        allItems.clear();
        for (ClearMediaModel item : data) {
            if (!item.isHeader()) allItems.add(item);
        }
    }

    @Override
    public void setList(@Nullable List<ClearMediaModel> data) {
        super.setList(data);
        // Runs after super so the new data is already set; setList and deleteSelected are the only
        // places that change allItems.
        collectMediaItems(data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ClearMediaModel item) {
        // The content value is used as the image source for Glide.
        Glide.with(getContext()).load(item.getContent()).into((ImageView) holder.getView(R.id.iv_item1));
        holder.setImageResource(R.id.iv_item2, selectedItems.contains(item) ? R.mipmap.ic_clear_check_sel : R.mipmap.ic_clear_check);
    }

    @Override
    protected void convertHeader(BaseViewHolder holder, ClearMediaModel item) {
        // For header rows, the content is used as title text.
        holder.setText(R.id.tv_item, item.getContent());
    }

    public List<ClearMediaModel> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onItemClick(@NonNull com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        ClearMediaModel item = getItem(position);
        // Taps on headers change nothing and are not reported.
        if (!item.isHeader()) {
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
            notifyItemChanged(position);
            if (listener != null) {
                listener.onPickerChange(isAllSelected());
            }
        }
    }


    public int getSelectedCount() {
        return selectedItems.size();
    }

    private boolean isAllSelected() {
        // Headers are left out of the count, so a fully selected section list still matches.
        return getSelectedCount() == allItems.size();
    }

    public boolean toggleSelectAll() {
        if (isAllSelected()) {
            selectedItems.clear();
            notifyDataSetChanged();
            return false;
        } else {
            selectedItems.clear();
            selectedItems.addAll(allItems);
            notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Example: data [H1, A, B, H2, C] with A and C selected. A is at 1 and follows H1, but the
     * next row B is media, so H1 stays and the data becomes [H1, B, H2, C]. C is at 3 and follows
     * H2, and 3 + 1 is not less than 4, so H2 is removed and then C, leaving [H1, B].
     */
    public void deleteSelected() {
        ClearMediaModel model;
        ClearMediaModel previousItem;
        for (int i = 0; i < selectedItems.size(); i++) {
            model = selectedItems.get(i);
            allItems.remove(model);

            // Looked up again on every pass because earlier removals shift the positions.
            int itemPosition = getItemPosition(model); // 获取媒体文件的位置
            previousItem = getItem(itemPosition - 1); // 获取媒体文件的前一项

            if (previousItem.isHeader()) { // 检查是否为标题
                // This bounds check keeps getItem in range when the media row is the last one.
                if (itemPosition + 1 < getItemCount()) {
                    // 检查下一项是否为标题
                    ClearMediaModel nextItem = getItem(itemPosition + 1);
                    if (nextItem.isHeader()) { // 如果下一项是标题，则移除当前标题
                        remove(previousItem);

                    }
                } else { // 如果当前媒体文件是最后一项，则直接移除标题
                    remove(previousItem);

                }
            }
            // Removed after the neighbour checks, so itemPosition still points at this row while
            // the rows around it are read.
            remove(model); // 移除媒体文件本身
        }
        // Cleared only after the loop, because the loop reads from selectedItems by index; the
        // listener is not told.
        selectedItems.clear();

    }

    private OnPickerChangeListener listener;

    public ClearMediaAdapter setOnPickerChangeListener(OnPickerChangeListener listener) {
        this.listener = listener;
        return this;
    }
}
