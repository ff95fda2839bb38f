/*
 * Turns any broadcast it receives into a service start carrying ACTION_SWITCH, which toggles the
 * torch.
 */
package mobi.nortalia.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FlashWidgetReceiver extends BroadcastReceiver {

    protected Class activityClass;
    protected Class serviceClass;
    protected Class widgetClass;

    /**
     * A widget tap switches the light through the service
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The incoming intent is never read, so even an empty one toggles, as the tests' lightOff
        // relies on.
        context.startService(new Intent(context, serviceClass).setAction(FlashService.ACTION_SWITCH));
    }
}
