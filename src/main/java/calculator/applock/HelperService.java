/*
 * Runs as a short-lived started service: removeNotification starts it, and onStartCommand
 * immediately enters the foreground with a low-importance notification on MyAppLockService's
 * channel and id, then leaves the foreground and removes that notification with
 * stopForeground(true) and stops itself. Because the id is MyAppLockService.NOTIFICATION_ID, the
 * notification it briefly posts takes that id's place.
 */
package calculator.applock;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import norsatro.app.lock.photovodeo.daltenia.Calculator_Activity;
import norsatro.app.lock.photovodeo.daltenia.R;

public class HelperService extends Service {

    /**
     * Returns null, so clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void removeNotification(Context mContext) {
        Intent intent = new Intent(mContext, HelperService.class);
        mContext.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        PendingIntent pending = PendingIntent.getActivity(this,
                0, new Intent(this, Calculator_Activity.class), PendingIntent.FLAG_IMMUTABLE);

        String contentTitle = getString(R.string.app_name);
        String contentText = getString(R.string.app_name);

        // The channel must exist before a notification is posted to it on API 26 and later;
        // creating it again with the same id does not add a second channel.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                MyAppLockService.CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW).setName(contentTitle).build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MyAppLockService.CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_transparent);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pending);
        builder.setOngoing(true);

        startForeground(MyAppLockService.NOTIFICATION_ID, builder.build());
        stopForeground(true);
        stopSelf();

        // The service has already stopped itself, so it is not restarted.
        return START_NOT_STICKY;
    }
}
