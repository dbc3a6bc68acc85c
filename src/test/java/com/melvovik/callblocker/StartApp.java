/*
 * Runs the app's main screen once under Robolectric and saves what it draws as a PNG. It grants
 * the five permissions and builds CallBlockerActivity. It then takes the service intent that setup
 * recorded and runs BlockService through create and startCommand, because the shadow only records
 * start requests. NATIVE graphics mode lets the decor view draw real pixels into an ARGB_8888
 * bitmap sized to the laid-out window. The printed line gives the absolute file path and
 * BlockService.isRunning().
 */
package com.melvovik.callblocker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would (README: mvn test -Dtest=StartApp): CallBlockerActivity with
 * the permissions granted, so that the blocking service starts, then writes the main screen to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        CallBlockerActivity activity = Robolectric.buildActivity(CallBlockerActivity.class).setup().get();
        Robolectric.buildService(BlockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup has laid it out, so it covers the
        // whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + file + " (blocking service running: " + BlockService.isRunning() + ")");
    }
}
