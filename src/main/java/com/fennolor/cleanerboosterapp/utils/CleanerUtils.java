/*
 * Static helpers shared across screens: unit conversion between dp, sp and pixels, polar-to-screen
 * point math, app icons and installed-app lists from the PackageManager, launching settings and
 * store pages, a usage-access check with its explanation dialog, and three fonts loaded from
 * assets. Each font is created on first request and kept in a static field, so the Context passed
 * in matters only for that first asset load.
 */
package com.fennolor.cleanerboosterapp.utils;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.cleanerboosterapp.MainActivity;
import com.fennolor.cleanerboosterapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * utility functions
 */
public class CleanerUtils {

    /**
     * Cached for the whole process; each stays null until the first apply or get call for that
     * weight.
     */
    private static Typeface boldFont, regularFont, lightFont;

    public static float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // One dp is one pixel at 160 dpi, so 10 dp on a 480 dpi screen gives 10 × 3 = 30 px.
        return dp * (displayMetrics.densityDpi / 160f);
    }

    public static float spToPx(Context context, Float sp) {
        // scaledDensity includes the user's font-size setting, so the same sp value can map to
        // more pixels than an equal dp value.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static PointF polarToPoint(float radius, double angleDegree, PointF centerPoint) {
        // The angle is in degrees, measured from the positive x axis. Because screen y grows
        // downward, 90 points below the centre: radius 10 at 90 around (5, 5) gives about (5, 15).
        double angleRad = Math.toRadians(angleDegree);
        float pointX = (float) (radius * Math.cos(angleRad)) + centerPoint.x;
        float pointY = (float) (radius * Math.sin(angleRad)) + centerPoint.y;
        return new PointF(pointX, pointY);
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return context.getResources().getDrawable(R.drawable.icon_apk);
        }
    }

    /**
     * A function for open Settings for usage access settings
     */
    public static void openUsageAccessSettings(Context context) {
        // The action is given as a literal string. On a device with no matching screen,
        // startActivity throws ActivityNotFoundException, which is turned into a centred toast
        // instead of a crash.
        final String ACTION_USAGE_ACCESS_SETTINGS = "android.settings.USAGE_ACCESS_SETTINGS";
        try {
            Intent intent = new Intent(ACTION_USAGE_ACCESS_SETTINGS);
            // NEW_TASK lets the screen be started from a Context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(context, "Sorry !!! This feature is not available for your device.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


    /**
     * Fills the caller's DisplayMetrics in place from the default display instead of returning a
     * new object.
     */
    public static void loadDisplayMetrics(Context context, DisplayMetrics metrics) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
    }

    public static void applyBoldFont(Context context, TextView view) {
        if (boldFont == null)
            boldFont = Typeface.createFromAsset(context.getAssets(), "quck_sand_bold.ttf");
        view.setTypeface(boldFont);
    }

    public static Typeface getBoldFont(Context context) {
        if (boldFont == null)
            boldFont = Typeface.createFromAsset(context.getAssets(), "quck_sand_bold.ttf");
        return boldFont;
    }

    public static void applyRegularFont(Context context, TextView view) {
        if (regularFont == null)
            regularFont = Typeface.createFromAsset(context.getAssets(), "quck_sand_regular.ttf");
        view.setTypeface(regularFont);
    }

    public static Typeface getRegularFont(Context context) {
        if (regularFont == null)
            regularFont = Typeface.createFromAsset(context.getAssets(), "quck_sand_regular.ttf");
        return regularFont;
    }


    public static void applyLightFont(Context context, TextView view) {
        if (lightFont == null)
            lightFont = Typeface.createFromAsset(context.getAssets(), "quck_sand_light.ttf");
        view.setTypeface(lightFont);
    }

    public static void openAppStore(Context context, boolean ownApps) {
        String appsCategory = "&c=apps", myPubName = "pub%3AExample%20Studio";
        Intent intent = null;
        try {
            // Probes for the store package; if it is absent, getPackageInfo throws and the catch
            // builds web addresses instead of market URIs.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            // ownApps opens this app's own listing, using MainActivity's Java package as the id;
            // otherwise a publisher search built from myPubName and appsCategory is shown.
            if (ownApps) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + MainActivity.class.getPackage().getName()));
            } else
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q="
                        + myPubName + appsCategory));
        } catch (Exception e) {
            if (ownApps)
                intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id="
                                + MainActivity.class.getPackage().getName()));
            else
                intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://play.google.com/store/search?q="
                                + myPubName + appsCategory));
        }
        // Both flags are added whichever branch built the intent, so the store opens as a separate
        // task and document.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps != null) {
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                    context.getPackageName());
            // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
            // return false, as does a missing AppOpsManager.
            return (mode == AppOpsManager.MODE_ALLOWED);
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    public static ArrayList<JunkAppInfo> getInstalledApps(Context context, boolean isAllApps) {
        ArrayList<JunkAppInfo> result = new ArrayList<>();
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // With isAllApps false, packages whose versionName is null are left out. Size and path
            // are never filled in here, so each entry reports size 0 until a caller sets it.
            if (!isAllApps && p.versionName == null) {
                continue;
            }
            JunkAppInfo info = new JunkAppInfo();
            info.setLabel(p.applicationInfo.loadLabel(context.getPackageManager()).toString());
            info.setPackageName(p.packageName);
            result.add(info);
        }
        return result;
    }

    public static void showUsageAccessDialog(final Context context) {
        // A fullscreen translucent dialog built from a layout; the window animation is set on its
        // attributes before the dialog is shown.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.usage_access_permission_dialog);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.success_dialog;

        TextView usageAccessTextView = (TextView) dialog.findViewById(R.id.textView1);
        TextView appAccessRequiredTextView = (TextView) dialog.findViewById(R.id.textView2);
        CleanerUtils.applyBoldFont(context, usageAccessTextView);
        CleanerUtils.applyRegularFont(context, appAccessRequiredTextView);

        ((View) dialog.findViewById(R.id.ok)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Settings opens first and then the dialog closes; Cancel only closes the
                        // dialog and records nothing.
                        CleanerUtils.openUsageAccessSettings(context);
                        dialog.dismiss();
                    }
                }
        );

        ((View) dialog.findViewById(R.id.cancle)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

}
