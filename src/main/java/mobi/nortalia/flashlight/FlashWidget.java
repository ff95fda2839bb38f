/*
 * Draws every placed widget as one label reading On or Off from FlashService's flag, and turns a
 * tap into a broadcast to receiverClass, which is never assigned here.
 */
package mobi.nortalia.flashlight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class FlashWidget extends AppWidgetProvider {

    protected Class receiverClass;

    /**
     * Shows the light's state on each widget and makes its tap a broadcast to receiverClass
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The same request code and intent for every widget, so all share one PendingIntent aimed
        // at a receiver, not the service.
        PendingIntent click = PendingIntent.getBroadcast(context, 0, new Intent(context, receiverClass),
                PendingIntent.FLAG_IMMUTABLE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setTextViewText(R.id.widget_switch, context.getString(FlashService.isOn() ? R.string.on : R.string.off));
        views.setOnClickPendingIntent(R.id.widget_switch, click);
        // One RemoteViews is applied to all ids at once.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
