/*
 * Builds and shows the player's single media notification and ties it to the service's foreground
 * state. The first call, and any call after a cancel, go through startForeground. Later updates
 * only re-post the notification under the same id. Each build reads the service's title, channel,
 * artwork, play state and media session afresh. The four action buttons are package-bound
 * broadcasts, and the close action together with cancelNotificationAndStopForeground removes the
 * notification.
 */
package com.project.gugu.music.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.project.gugu.music.R;
import com.project.gugu.music.ui.activity.MainActivity;
import com.project.gugu.music.ui.service.WindowPlayerService;
import com.project.gugu.music.utils.YYConstants;
import com.project.gugu.music.utils.player.MediaSessionManager;

/**
 * The player's media notification: title, channel and artwork of the playing item, and previous,
 * play/pause, next and close actions that broadcast the service's "action.notification.*"
 * actions back to it. While it shows, the service runs in the foreground.
 */
public class NotificationUtil {
    /**
     * The same id is used for startForeground, notify and cancel, so each update replaces the one
     * notification.
     */
    private static final int NOTIFICATION_ID = 291;
    /**
     * Created on first use. getInstance is synchronized, so two threads cannot both create it.
     */
    private static NotificationUtil sInstance;

    /**
     * True only after startForeground has succeeded and no cancel has come since. It decides
     * between restarting the foreground and a plain notify.
     */
    private boolean isForeground = false;

    public static synchronized NotificationUtil getInstance() {
        if (sInstance == null) sInstance = new NotificationUtil();
        return sInstance;
    }

    public void createNotificationAndStartForeground(WindowPlayerService service) {
        Notification notification = buildNotification(service);
        try {
            service.startForeground(NOTIFICATION_ID, notification);
            isForeground = true;
        } catch (IllegalStateException e) {
            // Android 12+ refuses foreground starts while the app is in the background: the
            // notification is still shown, and the next update tries again.
            NotificationManagerCompat.from(service).notify(NOTIFICATION_ID, notification);
        }
    }

    public void cancelNotificationAndStopForeground(WindowPlayerService service) {
        // The int-flag overload exists from API 24, and older systems use the boolean form. Both
        // remove the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } else {
            service.stopForeground(true);
        }
        // Also removes a notification posted by the fallback notify, which stopForeground leaves
        // because the service never became foreground.
        NotificationManagerCompat.from(service).cancel(NOTIFICATION_ID);
        isForeground = false;
    }

    /**
     * Shows the current item and play state; after a cancel the service goes back to the
     * foreground with it. With startForeground it always does.
     */
    public void createNotificationIfNeededAndUpdate(WindowPlayerService service, boolean startForeground) {
        // After a cancel, or after a refused start, isForeground is false, so the next update
        // tries startForeground again. While the service is in the foreground and startForeground
        // is false, the notification is only re-posted.
        if (startForeground || !isForeground) {
            createNotificationAndStartForeground(service);
        } else {
            NotificationManagerCompat.from(service).notify(NOTIFICATION_ID, buildNotification(service));
        }
    }

    private Notification buildNotification(WindowPlayerService service) {
        // Channels are required from API 26. The channel is created once, and later builds find it
        // and skip this step. Low importance posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(WindowPlayerService.NOTIFICATION_NAME) == null) {
                NotificationChannel channel = new NotificationChannel(WindowPlayerService.NOTIFICATION_NAME,
                        service.getString(R.string.player_notification_channel), NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);
                manager.createNotificationChannel(channel);
            }
        }
        // Read once, so the ongoing flag, the play/pause icon and its label always agree.
        boolean playing = service.isPlaying();
        Intent open = new Intent(service, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An ongoing notification cannot be swiped away, so while playing it stays, and once
        // paused the user can dismiss it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, WindowPlayerService.NOTIFICATION_NAME)
                .setSmallIcon(R.mipmap.icon_squre)
                .setContentTitle(service.getVideoTitle())
                .setContentText(service.getChannelTitle())
                .setLargeIcon(service.getThumbnail())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setOngoing(playing)
                .setContentIntent(PendingIntent.getActivity(service, 0, open, flags()))
                .addAction(android.R.drawable.ic_media_previous, service.getString(R.string.player_previous),
                        action(service, YYConstants.ACTION_PLAY_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        service.getString(playing ? R.string.player_pause : R.string.player_play),
                        action(service, YYConstants.ACTION_PLAY_PAUSE))
                .addAction(android.R.drawable.ic_media_next, service.getString(R.string.player_next),
                        action(service, YYConstants.ACTION_PLAY_NEXT))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, service.getString(R.string.player_close),
                        action(service, YYConstants.ACTION_CLOSE));
        // The compact view shows the first three actions, previous, play/pause and next. Close
        // appears only in the expanded view.
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2);
        MediaSessionManager session = service.getMediaSessionManager();
        // The session token links the notification to the media session. It is skipped when the
        // service has no session manager.
        if (session != null) style.setMediaSession(session.getSessionToken());
        builder.setStyle(style);
        return builder.build();
    }

    // The service's receiver is registered not exported, so the broadcast names this package.
    private static PendingIntent action(Context context, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // The action's hash is the request code, so the four PendingIntents differ in request code
        // as well as in action.
        return PendingIntent.getBroadcast(context, action.hashCode(), intent, flags());
    }

    private static int flags() {
        // FLAG_IMMUTABLE exists from API 23, and Android 12 requires a mutability flag.
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent but gives it the new intent's
        // extras.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
