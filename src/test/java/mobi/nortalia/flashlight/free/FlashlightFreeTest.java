/*
 * Robolectric tests that run the free flavour's activity, widget, receivers and services end to
 * end against one fake camera "0" that has a flash. Robolectric only records started services, so
 * runStartedServices plays the system's part after each widget tap or broadcast. FlashService
 * keeps the light's state in a static flag, so lightOff switches a light left on back off after
 * each test, and setUp clears BillingClient's static purchase state. setCount writes the same
 * preference file and key FlashActivity reads, so a test can begin at a chosen use count.
 */
package mobi.nortalia.flashlight.free;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.PaidBilling;

import java.time.Duration;

import mobi.nortalia.flashlight.FlashService;
import mobi.nortalia.flashlight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FlashlightFreeTest {

    private Application app;
    private ShadowCameraManager camera;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without FLASH_INFO_AVAILABLE set to true, FlashService.torch finds no camera and every
        // switch fails.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        camera = shadowOf(app.getSystemService(CameraManager.class));
        camera.addCamera("0", flash);
        PaidBilling.reset();
    }

    @After
    public void lightOff() {
        // Calls the receiver directly with an empty intent; it only queues a toggling start, which
        // runStartedServices then runs.
        if (FlashService.isOn()) new FlashlightFree.WidgetReceiver().onReceive(app, new Intent());
        runStartedServices();
    }

    private FlashlightFree launch() {
        return Robolectric.buildActivity(FlashlightFree.class).setup().get();
    }

    private void tapSwitch(FlashlightFree activity) {
        activity.findViewById(R.id.light_switch).performClick();
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** What the system does with the services that the app started */
    private void runStartedServices() {
        // Delivers pending broadcasts first, such as a widget tap's PendingIntent, which may queue
        // service starts.
        shadowOf(getMainLooper()).idle();
        // Each queued start gets a newly built service with its intent; the loop polls until the
        // queue is empty, so starts queued meanwhile also run.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(FlashlightFree.Service.class, intent).create().startCommand(0, 1);
        }
        // Delivers the widget update broadcasts the services sent, so widget views are current
        // before the assertions.
        shadowOf(getMainLooper()).idle();
    }

    private void setCount(int count) {
        // Mode 0 is MODE_PRIVATE; commit makes the value visible to the next launch at once.
        app.getSharedPreferences("flashlight", 0).edit().putInt("count", count).commit();
    }

    @Test
    public void startShowsSwitchAndCoffeeButton() {
        FlashlightFree activity = launch();

        assertEquals("Off", text(activity.findViewById(R.id.light_switch)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.monetize_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.info).getVisibility());
    }

    @Test
    public void screenSwitchesTorchAndNotification() {
        FlashlightFree activity = launch();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        tapSwitch(activity);
        // The shadow records setTorchMode, so this proves torch() reached camera "0".
        assertTrue(camera.getTorchMode("0"));
        assertEquals("On", text(activity.findViewById(R.id.light_switch)));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The ongoing flag comes from setOngoing(true).
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The content intent opens the free activity, so the service's activityClass was set to
        // it.
        assertEquals(FlashlightFree.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        tapSwitch(activity);
        assertFalse(camera.getTorchMode("0"));
        assertEquals("Off", text(activity.findViewById(R.id.light_switch)));
        // Switching off cancels the one notification, leaving none.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void widgetShowsLightAndItsTapSwitchesIt() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Placing a widget runs its onUpdate, which draws Off because the light starts off.
        int id = widgets.createWidget(FlashlightFree.Widget.class, R.layout.widget);
        assertEquals("Off", text(widgets.getViewFor(id).findViewById(R.id.widget_switch)));

        // The click fires the broadcast PendingIntent to the widget receiver; runStartedServices
        // delivers it, runs the toggling start and delivers the update broadcast that redraws the
        // widget.
        widgets.getViewFor(id).findViewById(R.id.widget_switch).performClick();
        runStartedServices();
        assertTrue(camera.getTorchMode("0"));
        assertEquals("On", text(widgets.getViewFor(id).findViewById(R.id.widget_switch)));

        widgets.getViewFor(id).findViewById(R.id.widget_switch).performClick();
        runStartedServices();
        assertFalse(camera.getTorchMode("0"));
        assertEquals("Off", text(widgets.getViewFor(id).findViewById(R.id.widget_switch)));
    }

    @Test
    public void bootStartsServiceWithLightOff() {
        // Idling delivers the boot broadcast to the autostart receiver, which queues a plain
        // service start.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();

        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(FlashlightFree.Service.class.getName(), started.getComponent().getClassName());
        runStartedServices();
        // Index 1 because index 0 is the boot broadcast this test sent; the next one is the
        // service's widget update.
        Intent update = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(FlashlightFree.Widget.class.getName(), update.getComponent().getClassName());
        // A plain start only refreshes, so the light stays off.
        assertFalse(FlashService.isOn());
    }

    @Test
    public void countIsKeptAcrossLaunchesAndRatePromptLeadsToStore() {
        FlashlightFree activity = launch();
        tapSwitch(activity);
        tapSwitch(activity);
        // An on-and-off pair counts once, so two taps give 1.
        assertEquals(1, app.getSharedPreferences("flashlight", 0).getInt("count", 0));

        // A new launch reads 1 back, and nine more pairs bring it to 10; no dialog may appear
        // before the tenth use.
        activity = launch();
        for (int i = 1; i < 10; i++) {
            assertNull(ShadowDialog.getLatestDialog());
            tapSwitch(activity);
            tapSwitch(activity);
        }
        assertEquals(10, app.getSharedPreferences("flashlight", 0).getInt("count", 0));

        // The tenth switch-on showed the rate dialog.
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The positive button starts a view intent for this package's store page.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("?id=" + app.getPackageName()));
    }

    @Test
    public void coffeeInfoEveryTwelveFromEighteenAndUnpaidFlowBuysNothing() {
        FlashlightFree activity = launch();
        View info = activity.findViewById(R.id.info);
        // Each iteration is one counted use; the info area must stay hidden through use 17 and
        // show at use 18.
        for (int count = 1; count <= 18; count++) {
            tapSwitch(activity);
            tapSwitch(activity);
            assertEquals(count == 18, info.getVisibility() == View.VISIBLE);
            if (count == 10) ShadowDialog.getLatestDialog().dismiss();
        }
        // At use 18 the info carries the coffee title.
        assertEquals(app.getString(R.string.iap_coffee), text(activity.findViewById(R.id.info_title)));

        // a tap on the coffee info launches the billing flow, which buys nothing: no thanks shows
        info.performClick();
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void paidCoffeeIsConsumedWithThanksAndStopsPrompts() {
        // Paid, so the billing flow buys the coffee; count 9 puts the next use at the rate
        // threshold.
        PaidBilling.pay();
        setCount(9);
        FlashlightFree activity = launch();
        // The monetize button starts the billing flow directly, without the info area.
        activity.findViewById(R.id.monetize_btn).performClick();

        // The bought purchase was consumed, leaving nothing owned.
        assertEquals(0, PaidBilling.owned());
        assertEquals(app.getString(R.string.thanks), text(activity.findViewById(R.id.info_title)));
        // After 3000 ms of looper time the thanks info has hidden itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, activity.findViewById(R.id.info).getVisibility());
        // This use makes count 10, yet the test expects no rate dialog once the coffee was paid.
        tapSwitch(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void earlierCoffeeIsConsumedSilentlyAndStopsPrompts() {
        // An earlier purchase in the history, with count 17 so the next use is the 18th, where an
        // unpaid user sees the coffee info.
        PaidBilling.own(app.getString(R.string.iap_coffee_sku));
        setCount(17);
        FlashlightFree activity = launch();

        // The launch alone consumed the earlier purchase.
        assertEquals(0, PaidBilling.owned());
        tapSwitch(activity);
        // Use 18 shows no coffee info after the earlier purchase.
        assertEquals(View.GONE, activity.findViewById(R.id.info).getVisibility());
    }
}
