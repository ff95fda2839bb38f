/*
 * Starts the service with a plain intent carrying no ACTION_SWITCH, so onStartCommand only
 * refreshes the widgets and the light stays off.
 */
package mobi.nortalia.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FlashServiceAutostart extends BroadcastReceiver {

    protected Class activityClass;
    protected Class serviceClass;

    /**
     * Starts the service after a restart, so that the widgets show the light's state
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, serviceClass));
    }
}
