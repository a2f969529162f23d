/*
 * Requests a set of permissions, first showing an explanatory dialog when the check in the loop
 * asks for one. requestPermissions otherwise asks directly, while requestPermissionsOrOpenSettings
 * instead offers to open the app's system settings page, where the user can grant the permissions
 * by hand. hasPermissions reports whether storage writing and phone state are both granted.
 */
package com.fennolor.cleanerboosterapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.fennolor.cleanerboosterapp.R;

/**
 * utility functions for handling permissions
 */

public class PermissionUtils {


    public static void requestPermissions(final Activity activity, final String permis[], String msg) {

        // Walks the array and stops at the first permission for which the rationale check returns true; an empty
        // array leaves the flag false.
        boolean shouldProvideRationale = false;

        for (int i = 0; i < permis.length; i++) {
            shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permis[i]);
            if (shouldProvideRationale) {
                break;
            }
        }

        // Only Ok goes on to call requestPermissions with the whole array and 56; Cancel closes the dialog and
        // nothing else happens.
        if (shouldProvideRationale) {

            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setMessage(activity.getString(R.string.permission_msg_one));
            alertDialog.setTitle("Permissions Required");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(activity, permis, 56);
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        } else {
            // Without the dialog, the same call is made at once with the whole array.
            ActivityCompat.requestPermissions(activity, permis, 56);
        }
    }

    /**
     * True only when both WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE compare equal to
     * PERMISSION_GRANTED; other permissions in a request array are not checked here.
     */
    public static boolean hasPermissions(Context context) {
        return !(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                .PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED);
    }

    public static void requestPermissionsOrOpenSettings(final Activity activity, final String permis[], String msg) {

        boolean shouldProvideRationale = false;

        // Same scan as in requestPermissions, stopping at the first true result.
        for (int i = 0; i < permis.length; i++) {
            shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permis[i]);
            if (shouldProvideRationale) {
                break;
            }
        }

        // This branch matches requestPermissions exactly; only the false branch below differs.
        if (shouldProvideRationale) {

            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setMessage(activity.getString(R.string.permission_msg_one));
            alertDialog.setTitle("Permissions Required");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(activity, permis, 56);
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        } else {
            // When no explanation is flagged, the user is offered the app details settings page
            // instead of another request; Not Now just closes the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setMessage(activity.getString(R.string.permission_msg_two));
            alertDialog.setTitle("Permissions Required");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI built from this app's own package name makes the settings
                    // screen open on this app rather than on a list of apps.
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task, separate
                    // from this activity's back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Not Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }
}
