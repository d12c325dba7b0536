/*
 * Plain holder for one photo record's path, time text and app name, which SelfieAdapter binds.
 */
package com.daltenia.Adapter;

public class SelfieModel {
    public String appName;
    public String path;
    public String time;

    public SelfieModel(String path, String time, String appName) {
        this.path = path;
        this.appName = appName;
        this.time = time;
    }
}
