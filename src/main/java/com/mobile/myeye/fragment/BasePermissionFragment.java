/*
 * Checks a permission and falls back to a dialog. checkPermission either reports a permission
 * already held to onPermissionGranted at once or requests it under code 273.
 * onRequestPermissionsResult then turns the answer into onPermissionGranted or a dialog that
 * offers the app settings. The dialog shows pendingMessage, which checkPermission sets, and its
 * buttons report to onPermissionSettingsResult with the first permission of the last request.
 */
package com.mobile.myeye.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.lib.FunSDK;

import app.player.core.utils.PermissionSettingsUtils;

public abstract class BasePermissionFragment extends BaseFragment {

    public AlertDialog permissionDialog;
    public String pendingMessage;
    /**
     * Replaced on each showPermissionDialog call, so the reused dialog's buttons report the latest
     * request.
     */
    private String[] dialogPermissions;

    /**
     * 打开权限设置界面弹框
     */
    public final void showPermissionDialog(String[] strings) {
        dialogPermissions = strings;
        // The dialog is built once and reused; later calls only refresh its message.
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(attachedActivity)
                    .setNegativeButton(FunSDK.TS("Cancel"), new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String currentPermission=null;
                                    if (dialogPermissions!=null&&dialogPermissions.length>0){
                                        currentPermission=dialogPermissions[0];
                                    }
                                    onPermissionSettingsResult(false,currentPermission);
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(FunSDK.TS("Settings"), new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reports true as soon as the settings screen is opened, before the
                            // user has changed anything there.
                            PermissionSettingsUtils.openAppSettings(attachedActivity);
                            String currentPermission=null;
                            if (dialogPermissions!=null&&dialogPermissions.length>0){
                                currentPermission=dialogPermissions[0];
                            }
                            onPermissionSettingsResult(true,currentPermission);
                            dialog.dismiss();
                        }
                    } ).create();
        }
        permissionDialog.setMessage(pendingMessage);
        permissionDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 273, the code checkPermission uses, gets the granted-or-dialog handling. Any
        // other code goes straight to onPermissionDenied with its first permission.
        if (requestCode == 273) {
            if (grantResults.length>0){
                boolean containLocationPermission=false;
                for (String permission:permissions) {
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                        containLocationPermission = true;
                        break;
                    }
                }
                // For location requests the outcome comes from a fresh check of fine location, so
                // a grant of coarse location alone still shows the dialog.
                if (containLocationPermission){
                    if (ContextCompat.checkSelfPermission(attachedActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                        onPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
                    }else {
                        showPermissionDialog(permissions);
                    }
                }else {
                    if (grantResults[0]==PackageManager.PERMISSION_GRANTED){
                        onPermissionGranted(permissions[0]);
                    }else {
                        showPermissionDialog(permissions);
                    }
                }

            }else {
                // An empty result, as when the request is interrupted, also shows the dialog.
                showPermissionDialog(permissions);
            }
        }else {
            onPermissionDenied(permissions[0]);
        }
    }

    public abstract void onPermissionDenied(String permission);

    public abstract void onPermissionGranted(String permission);

    public abstract void onPermissionSettingsResult(boolean clickPositiveButton, String permission);

    public boolean checkPermission(String permissionName,String permission){
        boolean hasPermission = ContextCompat.checkSelfPermission(attachedActivity,
                permission)== PackageManager.PERMISSION_GRANTED;
        // The name is stored before the request, so a later denial dialog can show it.
        this.pendingMessage=permissionName;
        if (hasPermission){
            onPermissionGranted(permission);
        }else {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)){
                // Fine location is requested together with coarse location.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 273);
            }else {
                requestPermissions(new String[]{
                        permission,
                }, 273);
            }
        }
        // Returns whether the permission was already held. A request granted later is reported
        // only through onPermissionGranted.
        return hasPermission;
    }
}
