/*
 * Builds and posts local notifications that open a given Intent when tapped. It offers a plain
 * form for every API level and a big-picture form whose image is fetched over HTTP. Each form uses
 * one fixed id as both the PendingIntent request code and the notification id. A new notification
 * of the same form therefore replaces the one still shown, and FLAG_UPDATE_CURRENT puts the new
 * Intent's extras into the existing PendingIntent. The stored context supplies resources, the
 * notification service and the PendingIntent.
 */
package com.lanridor.yosot.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.lanridor.yosot.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyNotificationManager {

    /**
     * The two ids differ, so the big and small forms neither replace each other nor share a
     * PendingIntent.
     */
    public static final int ID_BIG_NOTIFICATION = 234;
    public static final int ID_SMALL_NOTIFICATION = 235;

    private Context mCtx;

    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    public void showBigNotification(String title, String message, String url, Intent intent) {
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mCtx,
                ID_BIG_NOTIFICATION,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // Html.fromHtml strips the markup for the summary line, while the collapsed content text
        // below still receives the raw message.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        // The image download runs on the calling thread before notify, so this method blocks until
        // the fetch ends. A null bitmap from a failed fetch is passed on as it is.
        bigPictureStyle.bigPicture(getBitmapFromURL(url));

        Notification notification = new NotificationCompat.Builder(mCtx)
                .setSmallIcon(R.drawable.logo_ycmou)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setStyle(bigPictureStyle)
                .setSmallIcon(R.drawable.logo_ycmou)
                .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.logo_ycmou))
                .setContentText(message)
                .build();

        // OR-ing the flag keeps the flags the builder has already set.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(mCtx.NOTIFICATION_SERVICE);
        notificationManager.notify(ID_BIG_NOTIFICATION, notification);
    }

    public void showSmallNotification(String title, String message, Intent intent) {
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mCtx,
                ID_SMALL_NOTIFICATION,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // From Android 8.0 a notification is shown only through a channel, and
        // Notification.Builder with a channel id exists only from that level, so the two branches
        // build the notification differently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "1"; // The id of the channel.
            CharSequence name = "Yosot"; // The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists does not change its importance, so the
            // importance set here takes effect only the first time channel 1 is created on the
            // device.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

            Notification notification = new Notification.Builder(mCtx, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.logo_ycmou)
                    .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.logo_ycmou))
                    .setContentText(message)
                    .setColor(mCtx.getResources().getColor(R.color.colorPrimary))
                    .build();
            // Plain assignment leaves auto-cancel as the only flag set on this notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(mCtx.NOTIFICATION_SERVICE);
            // The channel is registered before notify, so the notification has a channel to post
            // to.
            notificationManager.createNotificationChannel(mChannel);
            notificationManager.notify(ID_SMALL_NOTIFICATION, notification);
        } else {
            Notification notification = new NotificationCompat.Builder(mCtx)
                    .setSmallIcon(R.drawable.logo_ycmou)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.logo_ycmou)
                    .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.logo_ycmou))
                    .setContentText(message)
                    .build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(mCtx.NOTIFICATION_SERVICE);
            notificationManager.notify(ID_SMALL_NOTIFICATION, notification);
        }
    }

    /**
     * Returns null on any I/O failure or when the stream is not an image; after a read the stream
     * and connection are closed.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            // A malformed URL string raises MalformedURLException, which is an IOException, so it
            // also ends in the null return.
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
