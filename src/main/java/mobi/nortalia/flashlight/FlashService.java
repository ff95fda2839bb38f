/*
 * Owns the torch: a static flag records whether this process turned it on, and switchLight flips
 * the first flash camera's torch, then posts or cancels an ongoing notification and asks the
 * widgets to redraw. The activity reaches it by binding and calling switchLight through
 * LocalBinder; receivers reach it by starting it, where ACTION_SWITCH toggles and any other start
 * only refreshes widgets. activityClass and widgetClass are never assigned in this class and must
 * be set before a switch or a refresh.
 */
package mobi.nortalia.flashlight;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class FlashService extends Service {

    public static final String ACTION_SWITCH = "mobi.nortalia.flashlight.SWITCH";
    private static final String CHANNEL_ID = "light";
    private static final int NOTIFICATION_ID = 1;

    // The torch belongs to this process: it is on until switched off or until the process ends.
    private static boolean on = false;

    protected Class activityClass;
    protected Class widgetClass;

    /**
     * The same binder serves every bind and hands back this service itself, so the activity calls
     * it in-process.
     */
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public FlashService getService() {
            return FlashService.this;
        }
    }

    public static boolean isOn() {
        return on;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a start without the switch request (such as the autostart) only refreshes the widgets
        if (intent != null && ACTION_SWITCH.equals(intent.getAction())) switchLight();
        else updateWidgets();
        // The system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    public void switchLight() {
        // The torch is set first and the flag flips only if that succeeded: with no flash camera,
        // on stays false and no notification is posted.
        if (!torch(!on)) return;
        on = !on;

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (on) {
            // Creating a channel that already exists makes no second channel, so this can run on
            // every switch-on.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            // A tap on the notification opens activityClass; FLAG_IMMUTABLE gives the mutability
            // flag that newer Android versions require.
            PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, activityClass),
                    PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_light)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.light_on))
                    .setContentIntent(open)
                    .setOngoing(true)
                    .build();
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        // Runs after both branches so every widget's label follows the new flag.
        updateWidgets();
    }

    /**
     * Sets the torch of the first camera with a flash, and tells whether it was set
     */
    private boolean torch(boolean on) {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // Boolean.TRUE.equals also treats a missing (null) flash entry as no flash.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    // Here on is the parameter, the requested state, not the static flag it
                    // shadows.
                    cameraManager.setTorchMode(id, on);
                    // Stops at the first camera with a flash; other cameras are never touched.
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            // Only CameraAccessException is caught; it is logged and reported as false, so
            // switchLight leaves its state alone.
            Log.w("flashlight", "torch", e);
        }
        return false;
    }

    private void updateWidgets() {
        // With no placed widgets ids is empty, and AppWidgetProvider then skips onUpdate, so
        // nothing redraws.
        int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, widgetClass));
        // Explicit to widgetClass, whose AppWidgetProvider hands the ids on to onUpdate.
        sendBroadcast(new Intent(this, widgetClass)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }
}
