/*
 * Shows a toggle that switches the torch through a bound FlashService, counts each switch-on in
 * shared preferences and offers a store rating once the count reaches RATE_COUNT. The toggle's
 * checked state is always read back from FlashService.isOn() rather than taken from the click, so
 * a refused switch or a change made from a widget shows correctly. serviceClass is never assigned
 * in this class and must already hold the service class when onCreate binds. showInfo and
 * monetizeBtnClick drive a timed info area.
 */
package mobi.nortalia.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

public class FlashActivity extends Activity {

    protected static final int RATE_COUNT = 10;
    private static final String KEY_COUNT = "count";

    protected Class serviceClass;
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;
    protected int count;
    protected ImageButton monetizeBtn;

    private ToggleButton lightSwitch;
    private View info;
    /**
     * Set only while the binding is connected: null before onServiceConnected runs and after a
     * disconnect.
     */
    private FlashService service;

    /**
     * One shared instance, so showInfo can cancel a pending hide by identity before it posts a new
     * one.
     */
    private final Runnable hideInfo = () -> info.setVisibility(View.GONE);

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((FlashService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        prefs = getSharedPreferences("flashlight", MODE_PRIVATE);
        // One editor, kept for the activity's life and reused by count().
        prefsEditor = prefs.edit();
        // Starts from the stored count, 0 on first launch, so uses add up across launches.
        count = prefs.getInt(KEY_COUNT, 0);

        lightSwitch = findViewById(R.id.light_switch);
        lightSwitch.setOnClickListener(v -> switchLight());
        monetizeBtn = findViewById(R.id.monetize_btn);
        monetizeBtn.setOnClickListener(v -> monetizeBtnClick());
        info = findViewById(R.id.info);

        // BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
        // onDestroy.
        bindService(new Intent(this, serviceClass), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the light may have been switched from a widget meanwhile
        lightSwitch.setChecked(FlashService.isOn());
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    private void switchLight() {
        service.switchLight();
        // The ToggleButton has already flipped itself on the click; this sets it back to the
        // service's flag, which stays unchanged when the torch call fails.
        lightSwitch.setChecked(FlashService.isOn());
        // Only switching on counts, so an on-and-off pair adds 1.
        if (FlashService.isOn()) count();
    }

    /**
     * Counts the uses, kept across launches, and asks for a rating at RATE_COUNT
     */
    protected void count() {
        count++;
        prefsEditor.putInt(KEY_COUNT, count);
        // commit writes synchronously, so the new count is stored before rate() can run.
        prefsEditor.commit();
        // Equality rather than >= makes the prompt come once: stored 9, one use gives 10 and
        // rate() runs; 11 and later uses do not.
        if (count == RATE_COUNT) rate();
    }

    protected void rate() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_text)
                .setPositiveButton(R.string.rate, (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))))
                .setNegativeButton(R.string.later, null)
                .show();
    }

    public void monetizeBtnClick() {
        // In this class a tap only hides the info area.
        info.setVisibility(View.GONE);
    }

    /**
     * Shows the info area for durationMs; when monetize is true, a tap on it calls monetizeBtnClick
     */
    protected void showInfo(String title, String text, int durationMs, boolean monetize) {
        ((TextView) findViewById(R.id.info_title)).setText(title);
        ((TextView) findViewById(R.id.info_text)).setText(text);
        // Replaces any listener from an earlier call, so a plain info does not keep an earlier
        // monetize tap.
        info.setOnClickListener(monetize ? v -> monetizeBtnClick() : null);
        info.setVisibility(View.VISIBLE);
        // Restarts the timer: shown for 3000 ms and shown again 2000 ms later for 3000 ms, it
        // hides 3000 ms after the second call, not the first.
        info.removeCallbacks(hideInfo);
        info.postDelayed(hideInfo, durationMs);
    }
}
