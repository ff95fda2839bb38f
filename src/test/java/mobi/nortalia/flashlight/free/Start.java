/*
 * Sets up one camera with a flash, launches the free activity and prints its visible view tree to
 * standard output, one line per view with its class, resource name and text, indented two spaces
 * per level.
 */
package mobi.nortalia.flashlight.free;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * Starts the app in its host, Robolectric, on a device with a flash, and prints its screen:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", flash);

        FlashlightFree activity = Robolectric.buildActivity(FlashlightFree.class).setup().get();
        // android.R.id.content is the frame holding the activity's layout, so the printout starts
        // just above it.
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped with its whole subtree, so the hidden info area
        // does not print.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id print no name; others print their resource entry name, such as
        // light_switch.
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        // Only TextViews, including buttons built on them, add their text after a colon.
        String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
