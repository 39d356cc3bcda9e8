/*
 * Collects the items returned for one picking request, tagged with its request code. isPicker
 * stays false until addData is first called, which tells an empty result apart from no result.
 */
package com.pritano.cleaning.phone.entity;

import java.util.ArrayList;

public class PickerMediaResult {
    private boolean isPicker = false;
    private final int requestCode;
    private final ArrayList<MediaModel> resultData = new ArrayList<>();

    public PickerMediaResult(int requestCode) {
        this.requestCode = requestCode;
    }

    public void addData(ArrayList<MediaModel> list) {
        this.isPicker = true;
        this.resultData.clear();
        this.resultData.addAll(list);
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public ArrayList<MediaModel> getResultData() {
        return this.resultData;
    }

    public boolean isPicker() {
        return this.isPicker;
    }
}
