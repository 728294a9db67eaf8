/*
 * Wraps a list of content items of any type.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

import java.util.ArrayList;
import java.util.List;

public class FrameTVContentData<T> {
    private List<T> mFrameTVDataLists = new ArrayList<>();

    /**
     * Copies the given items into the wrapper's own list, so later changes to the argument do not
     * show here. A null argument throws.
     */
    public FrameTVContentData(List<T> frameTVData) {
        mFrameTVDataLists.addAll(frameTVData);
    }

    public List<T> getFrameTVContentData() {
        return mFrameTVDataLists;
    }

    /**
     * Unlike the constructor, this keeps the caller's list itself and does not copy it.
     */
    public void setFrameTVContentData(List<T> frameTVData) {
        mFrameTVDataLists = frameTVData;
    }
}
