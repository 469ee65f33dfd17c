package com.fennovel.app.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: the application (Robolectric creates it from the manifest), then
 * the manifest's launcher activity; then lets time pass on the main looper and follows each
 * activity the shown one starts, until a screen stays.
 */
public final class AppStart {

    private AppStart() {
    }

    /** The launcher activity's intent, as the home screen sends it. */
    public static Intent launcherIntent() {
        android.content.Context vContext = RuntimeEnvironment.getApplication();
        Intent vMain = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(vContext.getPackageName());
        List<ResolveInfo> vFound = vContext.getPackageManager().queryIntentActivities(vMain, 0);
        if (vFound.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        return vMain.setClassName(vContext, vFound.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Launches the app and returns the activity shown once the hand-overs are done. */
    public static Activity launch() {
        return follow(start(launcherIntent()));
    }

    /**
     * Lets time pass (splash delays, answers of the server stand-in) and opens each activity the
     * shown one starts; returns the last one opened.
     */
    public static Activity follow(Activity pActivity) {
        Activity vShown = pActivity;
        for (int i = 0; i < 10; i++) {
            idle();
            Intent vNext = shadowOf(vShown).getNextStartedActivity();
            if (vNext == null) {
                return vShown;
            }
            vShown = start(vNext);
        }
        return vShown;
    }

    /** Runs the main looper for a few seconds of its clock, letting background work answer. */
    public static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity pIntent names, with pIntent, as far as shown. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent pIntent) {
        try {
            Class<? extends Activity> vClass = (Class<? extends Activity>) Class.forName(
                    pIntent.getComponent().getClassName());
            ActivityController<? extends Activity> vController = Robolectric.buildActivity(vClass, pIntent);
            return vController.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the shown TextViews (and their subclasses: buttons, edit fields) in the window. */
    public static List<String> visibleTexts(Activity pActivity) {
        return visibleTexts(pActivity.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews in pView and below it. */
    public static List<String> visibleTexts(View pView) {
        List<String> vTexts = new ArrayList<>();
        collect(pView, vTexts);
        return vTexts;
    }

    private static void collect(View pView, List<String> pTexts) {
        if (pView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (pView instanceof TextView) {
            TextView vText = (TextView) pView;
            CharSequence vShown = vText.getText().length() > 0 ? vText.getText() : vText.getHint();
            if (vShown != null && vShown.length() > 0) {
                pTexts.add(vShown.toString());
            }
        }
        if (pView instanceof ViewGroup) {
            ViewGroup vGroup = (ViewGroup) pView;
            for (int i = 0; i < vGroup.getChildCount(); i++) {
                collect(vGroup.getChildAt(i), pTexts);
            }
        }
    }
}
