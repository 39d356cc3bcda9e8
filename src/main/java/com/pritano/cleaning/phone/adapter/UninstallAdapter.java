/*
 * Lists entries, each with an icon and a title, that the user can select. A tap toggles an entry
 * and reports to the OnPickerChangeListener whether all rows are now selected. toggleSelectAll
 * selects or clears every row, and removeItem drops one entry from both the selection and the
 * data.
 */
package com.pritano.cleaning.phone.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.entity.UninstallModel;
import com.pritano.cleaning.phone.view.OnPickerChangeListener;

import java.util.ArrayList;
import java.util.List;

public class UninstallAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<UninstallModel, BaseViewHolder> implements com.chad.library.adapter.base.listener.OnItemClickListener {

    private final List<UninstallModel> selectedItems = new ArrayList<>();

    public UninstallAdapter() {
        super(R.layout.item_uninstall);
        setOnItemClickListener(this);
    }

    @Override
    protected void convert(BaseViewHolder holder, UninstallModel item) {
        // The icon is a Drawable held by the model, not a resource id.
        holder.setImageDrawable(R.id.iv_item1, item.getIcon());
        holder.setText(R.id.tv_item1, item.getTitle());

        holder.setImageResource(R.id.iv_item2, selectedItems.contains(item) ? R.mipmap.ic_clear_check_sel1 : R.mipmap.ic_clear_check1);
    }

    public List<UninstallModel> getSelectedItems() {
        return selectedItems;
    }


    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Compares counts only, so this relies on the selection never holding an entry that has left
     * the data.
     */
    private boolean isAllSelected() {
        return getSelectedCount() == getItemCount();
    }

    /**
     * Returns true when this call selected every row, and false when it cleared them.
     */
    public boolean toggleSelectAll() {
        if (isAllSelected()) {
            selectedItems.clear();
            notifyDataSetChanged();
            return false;
        } else {
            selectedItems.clear();
            selectedItems.addAll(getData());
            notifyDataSetChanged();
            return true;
        }
    }

    private OnPickerChangeListener listener;

    public UninstallAdapter setOnPickerChangeListener(OnPickerChangeListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * Removing the entry from the selection first keeps the count in isAllSelected honest. For
     * example, with 3 rows and the removed entry selected, leaving it selected would leave 1
     * selected against 2 rows.
     */
    public void removeItem(UninstallModel item) {
        selectedItems.remove(item);
        remove(item);
    }


    @Override
    public void onItemClick(@NonNull com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        UninstallModel item = getItem(position);
        // A false result from remove means the entry was not selected, so it is added instead.
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
        }
        notifyItemChanged(position);
        if (listener != null) {
            // Reports after the row is redrawn; there is no report when nobody has registered a
            // listener.
            listener.onPickerChange(isAllSelected());
        }
    }
}
