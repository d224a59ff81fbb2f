package com.ixrano.mpowerhr.handlers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ixrano.mpowerhr.R;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles geofence broadcasts. Events that report an error are logged and dropped. For enter, exit
 * and dwell transitions it builds a text such as "Welcome: A, B" and posts a high-priority
 * notification titled with the first triggering geofence's request id. Any other transition value
 * is ignored.
 */
public class GeofencingBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = GeofencingBroadcastReceiver.class.getSimpleName();

    private static final String CHANNEL_ID = "CHANNEL_GEOFENCE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("onReceive", "onReceive");
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // The error code is turned into readable text for the log only, and nothing is shown to
        // the user.
        if( geofencingEvent.hasError() ) {
            String errorString = GeofenceStatusCodes
                    .getStatusCodeString( geofencingEvent.getErrorCode() );
            Log.e( TAG, errorString);
            return;
        }

        int transaction = geofencingEvent.getGeofenceTransition();
        if(
                transaction == Geofence.GEOFENCE_TRANSITION_ENTER ||
                transaction == Geofence.GEOFENCE_TRANSITION_EXIT  ||
                transaction == Geofence.GEOFENCE_TRANSITION_DWELL
        ) {
            List<Geofence> triggered = geofencingEvent.getTriggeringGeofences();

            String transactionDetails = getGeofenceTransitionDetails( transaction, triggered );

            // The title uses only the first triggering geofence, while the details list the ids of
            // all of them.
            sendNotification(context, triggered.get(0).getRequestId(), transactionDetails);
        }
    }

    /**
     * Example: an ENTER transition with geofences "A" and "B" yields "Welcome: A, B"; an empty
     * list yields "Welcome: ".
     */
    private String getGeofenceTransitionDetails(int transaction, List<Geofence> triggered) {
        String transactionString = getTransitionString( transaction );
        ArrayList<String> triggeredFencesList = new ArrayList<>();
        for(Geofence geofence : triggered) {
            triggeredFencesList.add( geofence.getRequestId() );
        }

        String triggeredFencesString = TextUtils.join( ", ", triggeredFencesList );
        return transactionString + ": " + triggeredFencesString;
    }

    private String getTransitionString(int transaction) {
        switch ( transaction ) {
            case Geofence.GEOFENCE_TRANSITION_ENTER :
                return "Welcome";
            case Geofence.GEOFENCE_TRANSITION_EXIT :
                return "Bye";
            case Geofence.GEOFENCE_TRANSITION_DWELL :
                return  "DWELL";
            default:
                return "Unknown";
        }
    }
    private void sendNotification(Context context,String msg,String msg_detail)
    {
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // These attributes are applied only to the Android O+ channel below.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        // The channel id, sound, defaults and priority are all set on the builder. Before Android
        // O, priority and sound come from the notification itself because channels do not exist.
        NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_logo_ascent)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg_detail))
                            .setContentTitle(msg)
                            .setContentText(msg_detail)
                            .setAutoCancel(true)
                            .setSound(notificationSound)
                            .setChannelId(CHANNEL_ID)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26. Creating one with an id that already exists does not change
        // its importance or sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel
                    channel = new NotificationChannel(CHANNEL_ID, "Channel name", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(notificationSound, audioAttributes);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 means each new geofence notification replaces the previous one rather
        // than stacking.
        int mNotificationId = 0;
        notificationManager.notify(mNotificationId, mBuilder.build());
    }
}
