// Stand-in for Google Play services (com.google.android.gms.common): availability check; the stand-in services are always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int statusCode) {
        // Any failure counts as recoverable here, whereas the library accepts only missing,
        // outdated, disabled or invalid services.
        return statusCode != ConnectionResult.SUCCESS;
    }

    /**
     * Tells the status and offers the store page; the store's answer comes back under requestCode.
     */
    public static Dialog getErrorDialog(final int statusCode, final Activity activity, final int requestCode) {
        // A dialog is built even for SUCCESS, where the library gives null.
        return new AlertDialog.Builder(activity)
                .setMessage(getErrorMessage(activity, statusCode))
                .setPositiveButton(getErrorButtonText(activity, statusCode), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(getErrorResolutionIntent(statusCode), requestCode);
                    }
                })
                .create();
    }

    /**
     * The message a placeholder shows for the status.
     */
    public static String getErrorMessage(Context context, int statusCode) {
        return statusCode == ConnectionResult.SUCCESS ? "Loading…"
                : "Google Play services is not available (status " + statusCode + ").";
    }

    /**
     * The label of the button that fixes the status, or null when there is nothing to fix.
     */
    public static String getErrorButtonText(Context context, int statusCode) {
        return statusCode == ConnectionResult.SUCCESS ? null : "Get Google Play services";
    }

    /**
     * The intent that fixes the status: the store page of Google Play services.
     */
    public static Intent getErrorResolutionIntent(int statusCode) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
    }
}
