package com.google.android.gms.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part: installs Play services and the Play Store, signed as Play services expects,
 * so that GoogleApiAvailability answers SUCCESS. Sits in this package to read that signature.
 */
public final class PlayServicesPhone {

    private PlayServicesPhone() {
    }

    public static void install() {
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 12451000;
            info.signatures = new Signature[]{new Signature(zzh.zzx[0].getBytes())};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }
}
