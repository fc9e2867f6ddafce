/*
 * Base class for screens that need external storage permission. A subclass calls
 * checkPermissionAndLoad: if the permissions are held it reports true to onPermissionStateChanged
 * at once. Otherwise a dialog either requests them under code 6003, or opens app settings when
 * they can no longer be requested. Closing the dialog reports false. A second dialog sends the
 * user to the write-settings screen. onPermissionStateChanged is empty here, and subclasses
 * override it to react.
 */
package com.daldeza.mp3ringtones.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.daldeza.mp3ringtones.R;

import unnamed.ActivityStateUtils;
import unnamed.PermissionUtils;

public class PermissionActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // native_setup also runs in MyApplication; here it gets the activity as its context.
        NativeLoader.native_setup(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result can arrive after the activity has started finishing. It is dropped then, so
        // subclasses never rebuild views on a dying activity.
        if (ActivityStateUtils.isFinishingOrDestroyed(this)) {
            return;
        }
        // Only the code sent by showPermissionDialog is handled. A cancelled request may bring
        // empty arrays, which go to allPermissionsGranted unchanged.
        if (requestCode == 6003) {
            onPermissionStateChanged(PermissionUtils.allPermissionsGranted(this, permissions, grantResults));
        }
    }

    protected String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
        } else {
            return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        }
    }

    protected String getPermissionMessage() {
        return getString(R.string.dialog_message_grant_permission);
    }

    protected void checkPermissionAndLoad() {
        boolean hasPermission = PermissionUtils.hasPermissions(this, getRequiredPermissions());
        if (hasPermission) {
            onPermissionStateChanged(true);
        } else {
            showPermissionDialog();
        }
    }

    protected void showPermissionDialog() {
        // true: the permissions can still be requested, false: the user has to grant them in the app settings
        final boolean canRequest = PermissionUtils.canRequestPermissions(this, getRequiredPermissions());
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_layout_permissions_view, null, false);
        final TextView text = layout.findViewById(R.id.text_title);
        final View hint = layout.findViewById(R.id.text_hint);
        final View close = layout.findViewById(R.id.img_close);
        final TextView yes = layout.findViewById(R.id.btn_ok);

        text.setText(getPermissionMessage());
        // The hint shows only on the settings path, where the system request would no longer
        // appear.
        hint.setVisibility(canRequest ? View.GONE : View.VISIBLE);
        yes.setText(canRequest ? R.string.dialog_button_allow : R.string.mp_dialog_button_settings);

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setView(layout).setCancelable(false).create();
        View.OnClickListener listener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Throwable e) {
                    // ignore
                }
                switch (v.getId()) {
                    case R.id.btn_ok:
                        if (canRequest) {
                            // Below API 23 no request is made and no result comes back, so
                            // onPermissionStateChanged is not called from this button.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ActivityCompat.requestPermissions(PermissionActivity.this,
                                        getRequiredPermissions(),
                                        6003);
                            }
                        } else {
                            try {
                                // Opens this app's details page in system settings. Coming back
                                // does not call onPermissionStateChanged in this class, so a new
                                // check has to be started again, for example through a retry
                                // button.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Throwable e) {
                                // ignore
                            }
                        }
                        break;
                    case R.id.img_close:
                        // Closing counts as a denial, so the subclass shows its no-permission UI.
                        onPermissionStateChanged(false);
                        break;
                }
            }
        };
        close.setOnClickListener(listener);
        yes.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Reuses the permissions layout with the write-settings message; the hint view is left
     * untouched. Neither button triggers a callback, so after granting, the caller's action
     * (requestReset in MainActivity) has to be started again.
     */
    protected void showWriteSettingsDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_layout_permissions_view, null, false);
        final TextView text = layout.findViewById(R.id.text_title);
        final View close = layout.findViewById(R.id.img_close);
        final TextView yes = layout.findViewById(R.id.btn_ok);

        text.setText(R.string.dialog_message_write_setting);

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setCancelable(false).setView(layout).create();
        View.OnClickListener listener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Throwable e) {
                    // ignore
                }
                switch (v.getId()) {
                    case R.id.btn_ok:
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Throwable e) {
                            // ignore
                        }
                        break;
                }
            }
        };
        close.setOnClickListener(listener);
        yes.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Receives true from checkPermissionAndLoad or from a granted request, and false from a denied
     * request or a closed dialog.
     */
    protected void onPermissionStateChanged(boolean hasPermission) {
        // override me
    }
}
