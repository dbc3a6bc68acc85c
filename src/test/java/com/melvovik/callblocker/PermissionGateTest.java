/*
 * Robolectric tests of the permission gate. Without the permissions, CallBlockerActivity hands
 * over to CheckPermissionsActivity and finishes, and the gate asks for the five permissions with
 * request code 1001. The first test follows the rationale case through to granting, after which
 * the gate starts the main screen and finishes. The second follows a denial with no rationale,
 * after which the gate's button opens the app's system settings page. PERMISSIONS is shared with
 * MainScreenTest and WhitelistTest, which grant it up front.
 */
package com.melvovik.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest {
    /**
     * Order matters here, because the request is compared to this array as a list, element by
     * element.
     */
    static final String[] PERMISSIONS = {
            android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALL_LOG,
            android.Manifest.permission.WRITE_CALL_LOG };

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gateAsksForThePermissionsAndOpensTheMainScreenOnceGranted() {
        // No permission is granted in this test before setup, and that is what sends the main
        // screen to the gate.
        CallBlockerActivity main = Robolectric.buildActivity(CallBlockerActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckPermissionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // A rationale for each permission puts the gate in the state whose button reads
        // kitkat_sms_positive and asks again when tapped.
        for (String permission : PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // Building the gate from the intent the main screen started gives it the same intent the
        // app would pass.
        CheckPermissionsActivity gate = Robolectric.buildActivity(CheckPermissionsActivity.class, next).setup().get();
        TextView summary = gate.findViewById(R.id.textSummary);
        assertTrue(summary.getText().toString().contains(gate.getString(R.string.app_name)));
        Button button = gate.findViewById(R.id.buttonContinue);
        assertEquals(gate.getString(R.string.kitkat_sms_positive), button.getText().toString());

        button.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

        // Robolectric grants nothing when permissions are requested, so the grants are made by
        // hand before the result arrives, keeping the granted state in line with the granted
        // array.
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        gate.onRequestPermissionsResult(1001, PERMISSIONS, granted);
        assertEquals(CallBlockerActivity.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void afterDontAskAgainTheButtonOpensTheAppSettings() {
        // No rationale is set in this test, so after the denial the system reports no rationale
        // for any permission.
        ActivityController<CheckPermissionsActivity> controller = Robolectric.buildActivity(CheckPermissionsActivity.class).setup();
        CheckPermissionsActivity gate = controller.get();
        gate.findViewById(R.id.buttonContinue).performClick();
        // Denied with "don't ask again": the system shows no rationale any more.
        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        gate.onRequestPermissionsResult(1001, PERMISSIONS, denied);
        // Pausing and resuming runs the gate's resume path again before the button is read, and
        // its label is then the settings string.
        controller.pause().resume();

        Button button = gate.findViewById(R.id.buttonContinue);
        assertEquals(gate.getString(R.string.settings), button.getText().toString());
        button.performClick();
        Intent settings = shadowOf(gate).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI built from its package name.
        assertEquals("package:" + gate.getPackageName(), settings.getDataString());
        TextView summary = gate.findViewById(R.id.textSummary);
        assertTrue(summary.getText().toString().contains(gate.getString(R.string.app_name)));
    }
}
