package com.daltenia.Adapter;

/**
 * Told by the picker grids (MyGridImageAdapter, MyGridVideoAdapter) how many items are selected
 * after every change.
 */
public interface GalleryItemSelectListener {
    void onItemSelected(int count);
}
