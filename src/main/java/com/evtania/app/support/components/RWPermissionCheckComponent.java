/*
 * When installed on an Activity, asks for external storage read and write permissions, and turns
 * the result for its own request code into one of two hook calls. install asks for both
 * permissions together if either one is missing. onRequestPermissionsResult counts the request as
 * granted only when every returned result is granted. uninstall does nothing.
 */
package com.evtania.app.support.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RWPermissionCheckComponent implements SupportComponent, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 10;

    /**
     * Called when every requested permission is granted. Empty here.
     */
    public void rwStoragePermissionGranted() {

    }

    /**
     * Called when the request was cancelled or any permission was denied. Empty here.
     */
    public void rwStoragePermissionDenied() {

    }

    @Override
    public void install(ContextCallback contextCallback) {

        Context context = contextCallback.getContext();

        // The request needs an Activity, so any other context asks for nothing.
        if (context != null && (context instanceof Activity)) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions((Activity)context, new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        }
    }

    @Override
    public void uninstall(ContextCallback contextCallback) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only request code 10 is handled, and results for any other code are ignored.
        switch (requestCode) {

            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {

                    rwStoragePermissionGranted();

                } else {

                    rwStoragePermissionDenied();
                }
                return;
            }
        }
    }
}
