/*
 * Shows a grid of media for picking, with at most maxCount items selected. Rows with flag 1 show a
 * fixed audio icon, other rows show a Glide thumbnail, and any flag other than 0 shows a duration.
 * A tap toggles the item. With a cap of 1, a new tap replaces the earlier choice. With a larger
 * cap, taps beyond the cap are refused and reported through LimitListener.
 */
package com.pritano.cleaning.phone.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<MediaModel, BaseViewHolder> implements com.chad.library.adapter.base.listener.OnItemClickListener {

    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();
    /**
     * Set once in the constructor and checked on every tap that adds an item.
     */
    private final int maxCount;

    public PickerMediaAdapter(@Nullable List<MediaModel> data, int max) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        maxCount = max;
    }

    /**
     * The preselected items are copied into this adapter's own list, so later changes to the
     * caller's list are not seen.
     */
    public PickerMediaAdapter(@Nullable List<MediaModel> data, int max, ArrayList<MediaModel> selected) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        maxCount = max;
        selectedItems.clear();
        selectedItems.addAll(selected);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        QMUIRadiusImageView2 iv = holder.getView(R.id.qiv2_item);

        // The audio icon is scaled to fit inside the view; thumbnails are cropped to fill it.
        if (item.getFlag() == 1) {
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setImageResource(R.drawable.icon_audio);
        } else {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(item.getPath()).into(iv);
        }

        CheckBox cb = holder.getView(R.id.cb_item);
        cb.clearFocus();
        // Set on every bind, so a recycled row never keeps the check state of an earlier item.
        cb.setChecked(selectedItems.contains(item));

        TextView tv = holder.getView(R.id.tv_item);
        // Flag 0 hides the duration text; every other flag shows it.
        if (item.getFlag() == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(item.getDuration());
        }
    }

    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onItemClick(@NonNull com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        MediaModel item = getItem(position);
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            // Single pick: with A selected and the cap at 1, tapping B finds A's row, clears the
            // selection, redraws A, then adds B and redraws B's row below.
            if (maxCount == 1 && selectedItems.size() == maxCount) {
                MediaModel mi = selectedItems.get(0);
                int index = getItemPosition(mi);
                selectedItems.clear();
                notifyItemChanged(index);

            } else if (selectedItems.size() == maxCount) {
                if (limitListener != null) {
                    limitListener.onLimitReached();
                }
                return;
            }
            selectedItems.add(item);
        }
        notifyItemChanged(position);
    }

    /**
     * Called when a tap is refused because the selection is already at maxCount.
     */
    public interface LimitListener {
        void onLimitReached();
    }

    private LimitListener limitListener;

    public void setLimitListener(LimitListener listener) {
        this.limitListener = listener;
    }
}
