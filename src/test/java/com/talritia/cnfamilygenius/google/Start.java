package com.talritia.cnfamilygenius.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as a device does. Robolectric installs the package unsigned, so the start first
 * gives it a signing certificate, as the installer would, then opens the launcher activity that
 * the manifest declares.
 */
final class Start {

    static ActivityController<FullActivity> game() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
        info.signatures = new Signature[] {new Signature("3082010a0282010100")};
        shadowOf(pm).installPackage(info);
        return Robolectric.buildActivity(FullActivity.class, pm.getLaunchIntentForPackage(app.getPackageName()))
            .setup();
    }
}
