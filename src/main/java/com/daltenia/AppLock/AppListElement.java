package com.daltenia.AppLock;

/**
 * One row of the app list: an app (or the Wifi / Bluetooth switch) with its lock state, or a
 * divider, which has no package.
 */
public class AppListElement {
    public String title;
    public String packageName;
    public boolean locked;

    /**
     * A divider row.
     */
    public AppListElement(String title) {
        this.title = title;
    }

    public AppListElement(String title, String packageName, boolean locked) {
        this.title = title;
        this.packageName = packageName;
        this.locked = locked;
    }

    public boolean isApp() {
        return packageName != null;
    }
}
