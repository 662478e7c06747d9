/*
 * Part of the TedPermission replacement: shows the rationale, asks for the missing permissions
 * (the overlay one through its settings page) and reports granted, or denied after the denied
 * message.
 */
package com.gun0912.tedpermission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {

    private String[] mPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissions = getIntent().getStringArrayExtra("permissions");
        new AlertDialog.Builder(this)
                .setMessage(getIntent().getStringExtra("rationale"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> runtime = TedPermission.missing(TedPermissionActivity.this, mPermissions);
                        runtime.remove(Manifest.permission.SYSTEM_ALERT_WINDOW);
                        if (runtime.isEmpty()) {
                            askOverlay();
                        } else {
                            requestPermissions(runtime.toArray(new String[0]), 1);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        askOverlay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        report();
    }

    private void askOverlay() {
        if (TedPermission.missing(this, mPermissions).contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), 2);
        } else {
            report();
        }
    }

    private void report() {
        final ArrayList<String> denied = TedPermission.missing(this, mPermissions);
        if (denied.isEmpty()) {
            TedPermission.sListener.onPermissionGranted();
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(getIntent().getStringExtra("denied"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TedPermission.sListener.onPermissionDenied(denied);
                        finish();
                    }
                })
                .show();
    }
}
