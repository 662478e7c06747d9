/*
 * Small replacement for TedPermission (the library is not served under this package): check()
 * reports granted when every permission is held, else TedPermissionActivity shows the rationale,
 * asks for the missing ones and reports the outcome.
 */
package com.gun0912.tedpermission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.ArrayList;

public class TedPermission {

    static PermissionListener sListener;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    // The overlay permission is no runtime permission: it is held when the app may draw overlays.
    static ArrayList<String> missing(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            boolean held = Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                    ? Settings.canDrawOverlays(context)
                    : context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            if (!held) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public static class Builder {

        private final Context mContext;
        private PermissionListener mListener;
        private String mRationaleMessage;
        private String mDeniedMessage;
        private String[] mPermissions;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setRationaleMessage(String message) {
            mRationaleMessage = message;
            return this;
        }

        public Builder setDeniedMessage(String message) {
            mDeniedMessage = message;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            mPermissions = permissions;
            return this;
        }

        public void check() {
            if (missing(mContext, mPermissions).isEmpty()) {
                mListener.onPermissionGranted();
                return;
            }
            sListener = mListener;
            mContext.startActivity(new Intent(mContext, TedPermissionActivity.class)
                    .putExtra("permissions", mPermissions)
                    .putExtra("rationale", mRationaleMessage)
                    .putExtra("denied", mDeniedMessage));
        }
    }
}
