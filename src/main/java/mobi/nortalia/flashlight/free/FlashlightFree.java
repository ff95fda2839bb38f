package mobi.nortalia.flashlight.free;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import mobi.nortalia.flashlight.FlashService;
import mobi.nortalia.flashlight.FlashServiceAutostart;
import mobi.nortalia.flashlight.FlashWidget;
import mobi.nortalia.flashlight.FlashWidgetReceiver;
import mobi.nortalia.flashlight_iap.FlashActivityIAP;

public class FlashlightFree extends FlashActivityIAP {

    /**
     * The four classes below are this edition's concrete components. Each nested subclass copies
     * them into its base class fields before delegating, so the shared base code works with these
     * classes.
     */
    private static Class configActivityClass = FlashlightFree.class;
    private static Class configWidgetClass = Widget.class;
    private static Class configServiceClass = Service.class;
    private static Class configWidgetReceiverClass = WidgetReceiver.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // settings
        serviceClass = configServiceClass;

        // serviceClass is assigned before super.onCreate so that the base setup in that call
        // already sees it.
        super.onCreate(savedInstanceState);
    }

    public static class WidgetReceiver extends FlashWidgetReceiver {
        /**
         * Receives and processes the received intents
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // settings
            activityClass = configActivityClass;
            serviceClass = configServiceClass;
            widgetClass = configWidgetClass;

            // Android creates a new receiver instance for each broadcast, so the classes are
            // assigned again on every onReceive and not once.
            super.onReceive(context, intent);
        }
    }

    public static class Widget extends FlashWidget {
        /**
         * Updates the widget UI and sets the on click handler
         */
        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            // settings
            receiverClass = configWidgetReceiverClass;

            // receiverClass is set before delegating, so the click handler set up by the base
            // update targets WidgetReceiver.
            super.onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    public static class ServiceAutostart extends FlashServiceAutostart {
        /**
         * Receives and processes the received intents
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // settings
            activityClass = configActivityClass;
            serviceClass = configServiceClass;

            super.onReceive(context, intent);
        }
    }

    /**
     * This subclass does not assign serviceClass. Both onStartCommand and onBind set the classes
     * because either one can be the first call on a new instance.
     */
    public static class Service extends FlashService {

        /**
         * The system calls this method when another component, such as an activity, requests that the service be started, by calling startService(). If you implement this method, it is your responsibility to stop the service when its work is complete, by calling stopSelf() or stopService()
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // settings
            activityClass = configActivityClass;

            widgetClass = configWidgetClass;

            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * A client (activity) calls Context.bindService() to bind to this service
         */
        @Override
        public IBinder onBind(Intent intent) {
            // settings
            activityClass = configActivityClass;

            widgetClass = configWidgetClass;

            return super.onBind(intent);
        }
    }
}
