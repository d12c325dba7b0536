package com.daltenia.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;

import norsatro.app.lock.photovodeo.daltenia.Utils;

/**
 * Started by the alarm ViewImageActivity sets after sharing: deletes the shared copies that
 * CopyAndShareAsync left in the ".noMedia" folder under the app's Android/data path, then stops.
 */
public class ClearCacheService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        File noMediaDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + getPackageName() + "/.noMedia");
        File[] copies = noMediaDir.listFiles();
        if (copies != null)
            for (File copy : copies)
                Utils.deleteQuietly(copy);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
