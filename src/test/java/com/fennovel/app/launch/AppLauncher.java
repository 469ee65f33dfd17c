package com.fennovel.app.launch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.hedingding.regist.RegistActivity;

import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's start (README): starts the server stand-in, launches the app in Robolectric from
 * the manifest's launcher, lets the splash hand over, then prints the screen shown with its visible
 * texts and writes a PNG of it to target/launch/screen.png. Run from a terminal, the login screen
 * then asks a person for a phone number and the code the server stand-in prints, logs in with
 * them, and shows the screen that follows the same way. Run by
 * mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.fennovel.app.launch.AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result vResult = new JUnitCore().run(AppLauncher.class);
        for (Failure vFailure : vResult.getFailures()) {
            System.err.println(vFailure.getTrace());
        }
        System.exit(vResult.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws IOException {
        StandIn.start();
        Activity vShown = AppStart.launch();
        show(vShown);
        if (vShown instanceof RegistActivity && System.console() != null) {
            String vPhone = System.console().readLine("Phone number [13800138000]: ").trim();
            ((TextView) vShown.findViewById(R.id.cetPhoneNumber)).setText(vPhone.isEmpty() ? "13800138000" : vPhone);
            vShown.findViewById(R.id.tvGetCode).performClick();
            AppStart.idle();
            String vCode = System.console().readLine("The code the server stand-in printed: ").trim();
            ((TextView) vShown.findViewById(R.id.cetPhoneCode)).setText(vCode);
            vShown.findViewById(R.id.btvLogin).performClick();
            show(AppStart.follow(vShown));
        }
    }

    private static void show(Activity pShown) throws IOException {
        AppStart.idle();
        System.out.println("Screen shown: " + pShown.getClass().getName());
        for (String vText : AppStart.visibleTexts(pShown)) {
            System.out.println("  " + vText);
        }
        System.out.println("PNG: " + writePng(pShown.getWindow().getDecorView()));
    }

    private static String writePng(View pView) throws IOException {
        int vWidth = Math.max(1, pView.getWidth()), vHeight = Math.max(1, pView.getHeight());
        Bitmap vBitmap = Bitmap.createBitmap(vWidth, vHeight, Bitmap.Config.ARGB_8888);
        pView.draw(new Canvas(vBitmap));
        File vFile = new File("target/launch/screen.png");
        vFile.getParentFile().mkdirs();
        try (FileOutputStream vOut = new FileOutputStream(vFile)) {
            vBitmap.compress(Bitmap.CompressFormat.PNG, 100, vOut);
        }
        return vFile.getAbsolutePath();
    }
}
