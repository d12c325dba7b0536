package com.daltenia.AppLock;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Window helpers.
 */
public class UI {

    private UI() {
    }

    /**
     * On large and x-large screens a window shown as a dialog gets a fixed size (most of the
     * shorter screen side) instead of stretching; other windows are left as they are.
     */
    public static void adjustDialogSizeForLargeScreens(Window dialogWindow) {
        if (!dialogWindow.isFloating()) {
            return;
        }
        Configuration config = dialogWindow.getContext().getResources().getConfiguration();
        int screenLayoutSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayoutSize != Configuration.SCREENLAYOUT_SIZE_LARGE
                && screenLayoutSize != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return;
        }
        DisplayMetrics metrics = dialogWindow.getContext().getResources().getDisplayMetrics();
        boolean isPortrait = metrics.widthPixels < metrics.heightPixels;
        int width = isPortrait ? (int) (metrics.widthPixels * 0.6f) : (int) (metrics.heightPixels * 0.6f);
        dialogWindow.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
