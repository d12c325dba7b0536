package com.daltenia.AppLock;

import java.util.ArrayList;

/**
 * Answer of a list loader (LoadWallpapers): the list, or that it could not be loaded.
 */
public interface onListLoaded {
    void gotList(ArrayList<?> list);

    void loadFailed();
}
