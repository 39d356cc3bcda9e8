/*
 * Shows a list of file paths and lets the user pick some of them for deletion. Each row shows the
 * file name, its size and its full path. A tap toggles that path in selectedFiles and tells the
 * OnPickerChangeListener whether every row is now selected. toggleSelectAll and deleteSelected
 * work on the same selection, and the check icon drawn in convert is read from it.
 */
package com.pritano.cleaning.phone.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.util.FileUtil;
import com.pritano.cleaning.phone.view.OnPickerChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClearFileAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<String, BaseViewHolder> implements com.chad.library.adapter.base.listener.OnItemClickListener {

    /**
     * Selected paths, matched by String equality, so two rows with the same path share one
     * selection state.
     */
    private final List<String> selectedFiles = new ArrayList<>();

    public ClearFileAdapter() {
        this(null);
    }

    public ClearFileAdapter(@Nullable List<String> data) {
        super(R.layout.item_clear_file, data);
        // The adapter handles its own taps, which is how onItemClick receives them.
        setOnItemClickListener(this);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        // Shows the text after the last slash, so "/sdcard/a/b.log" gives "b.log". A path with no
        // slash gives -1 + 1 = 0, and the whole string is shown.
        holder.setText(R.id.tv_item1, item.substring(item.lastIndexOf("/") + 1));
        holder.setText(R.id.tv_item2, FileUtil.getFormattedFileSize(new File(item)) + "  " + item);

        holder.setImageResource(
                R.id.iv_item, selectedFiles.contains(item) ? R.mipmap.ic_clear_check_sel1 : R.mipmap.ic_clear_check1);
    }

    /**
     * Returns the field itself, so the caller sees later taps and clears.
     */
    public List<String> getSelectedFiles() {
        return selectedFiles;
    }


    public int getSelectedCount() {
        return selectedFiles.size();
    }

    private boolean isAllSelected() {
        // Compares counts only. With no rows and nothing selected this is true, so toggleSelectAll
        // then clears instead of selecting.
        return getSelectedCount() == getItemCount();
    }

    /**
     * Returns the new state: true when this call selected every row, false when it cleared them.
     */
    public boolean toggleSelectAll() {
        if (isAllSelected()) {
            selectedFiles.clear();
            notifyDataSetChanged();
            return false;
        } else {
            selectedFiles.clear();
            selectedFiles.addAll(getData());
            notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Removes each selected path from the adapter's data, then empties the selection; the listener
     * is not told.
     */
    public void deleteSelected() {
        Iterator<String> iterator = selectedFiles.iterator();
        while (iterator.hasNext()) {
            String ite = iterator.next();
            remove(ite);
        }
        selectedFiles.clear();
    }

    private OnPickerChangeListener listener;

    public ClearFileAdapter setOnPickerChangeListener(OnPickerChangeListener listener) {
        this.listener = listener;
        return this;
    }


    @Override
    public void onItemClick(@NonNull com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        String item = getItem(position);
        // remove returns false when the path was not selected, so a single call both deselects and
        // tells us to add it instead.
        if (!selectedFiles.remove(item)) {
            selectedFiles.add(item);
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onPickerChange(isAllSelected());
        }
    }
}
