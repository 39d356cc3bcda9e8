package com.pritano.cleaning.phone.view;

/**
 * Told by the selectable adapters after a row's selection changes.
 */
public interface OnPickerChangeListener {
    /**
     * @param isAll true when every selectable row is now selected
     */
    void onPickerChange(boolean isAll);
}
