/*
 * Checks and requests Android runtime permissions for an Activity. requestMultiplyPermissions
 * sorts ungranted permissions by whether the system wants a rationale shown. It requests the plain
 * ones directly and, only when none of those remain, shows a confirmation dialog before requesting
 * the rest. requestPermission handles a single permission: it maps the permission to a request
 * code from YQConstants so the result callback can tell requests apart, and it sends the user to
 * the app's settings page when the permission is already granted. Results come back through the
 * Activity's onRequestPermissionsResult or onActivityResult under the codes passed here.
 */
package com.teldatia.shuduiab.irab.ptkj

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.teldatia.shuduiab.irab.YQConstants

class RTPermissionManager : YQConstants {
    private var mActivity: Activity? = null
    private var mContext: Context? = null

    fun onRequestPermissionsResult(
        activity: Activity?,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ): Boolean {
        return false
    }

    fun permissionDenied(permission: String?): Boolean {
        return false
    }

    fun permissionOwned(permission: String?): Boolean {
        return false
    }

    fun requestMultiplyPermissions(
        permissions: Array<String>,
        activity: Activity,
        callBackRequestCode: Int,
        cancelListener: DialogInterface.OnClickListener
    ) {
        // Two passes run over the same array. The first collects ungranted permissions that need
        // no rationale and the second collects those that do. A null from either pass means a
        // check threw, and the method then does nothing.
        val requestablePermission = getNoGrantedPermission(activity, permissions, false) ?: return
        val showPermission = getNoGrantedPermission(activity, permissions, true) ?: return
        // Only one branch runs per call, so when any direct request is possible, the rationale
        // permissions wait for a later call. Example: CAMERA with no rationale and RECORD_AUDIO
        // with one gives a request for CAMERA only.
        if (requestablePermission.size > 0) {
            ActivityCompat.requestPermissions(
                activity,
                requestablePermission.toTypedArray(),
                callBackRequestCode
            )
        } else if (showPermission.size > 0) {
            // The dialog cannot be cancelled by tapping outside it. OK requests the rationale
            // group with the same code, and Cancel runs the caller's listener.
            showMessageOKCancel(activity, "should open those permission",
                { di, which ->
                    ActivityCompat.requestPermissions(
                        activity,
                        showPermission.toTypedArray(),
                        callBackRequestCode
                    )
                },
                cancelListener
            )
        }
    }

    private fun getNoGrantedPermission(
        activity: Activity,
        requestPermissions: Array<String>,
        isShouldRationale: Boolean
    ): ArrayList<String>? {
        // Granted permissions are never added. An ungranted one lands in exactly one of the two
        // result sets according to shouldShowRequestPermissionRationale, and isShouldRationale
        // selects which set is returned.
        val result = ArrayList<String>()
        for (permission in requestPermissions) {
            val permissionCheck: Int
            try {
                permissionCheck = ActivityCompat.checkSelfPermission(activity, permission)
            } catch (e: RuntimeException) {
                // One failing check aborts the whole scan and returns null rather than a partial
                // list.
                return null
            }
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    if (isShouldRationale)
                        result.add(permission)
                } else {
                    if (!isShouldRationale)
                        result.add(permission)
                }
            }
        }
        return result
    }

    fun requestPermission(permission: String, activity: Activity) {
        // Below API 23 permissions are granted at install time, so there is nothing to request at
        // runtime.
        if (Build.VERSION.SDK_INT < 23) {
            return
        }
        var permissionCheck = PackageManager.PERMISSION_GRANTED
        try {
            permissionCheck = ActivityCompat.checkSelfPermission(activity, permission)
        } catch (e: Exception) {
        }
        // A permission not granted yet gets a runtime request. A GRANTED result, including the
        // fallback above, opens the settings screen.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            val callBackRequestCode = getCallBackRequestCode(permission)
            ActivityCompat.requestPermissions(activity, arrayOf(permission), callBackRequestCode)
        } else {
            openSystemSettingsActivity(activity)
        }
    }

    private fun getCallBackRequestCode(permission: String): Int {
        // Permissions not listed here map to 0, so all of their results share request code 0 and
        // cannot be told apart by code.
        return when (permission) {
            PERMISSION_ACCESS_FINE_LOCATION -> YQConstants.mosdk_morlia_CODE_ACCESS_FINE_LOCATION
            PERMISSION_ACCESS_COARSE_LOCATION -> YQConstants.mosdk_morlia_CODE_ACCESS_COARSE_LOCATION
            PERMISSION_CAMERA -> YQConstants.mosdk_morlia_CODE_CAMERA
            PERMISSION_CALL_PHONE -> YQConstants.mosdk_morlia_CODE_CALL_PHONE
            PERMISSION_READ_PHONE_STATE -> YQConstants.mosdk_morlia_CODE_READ_PHONE_STATE
            PERMISSION_GET_ACCOUNTS -> YQConstants.mosdk_morlia_CODE_GET_ACCOUNTS
            PERMISSION_RECORD_AUDIO -> YQConstants.mosdk_morlia_CODE_RECORD_AUDIO
            PERMISSION_READ_EXTERNAL_STORAGE -> YQConstants.mosdk_morlia_CODE_READ_EXTERNAL_STORAGE
            PERMISSION_WRITE_EXTERNAL_STORAGE -> YQConstants.mosdk_morlia_CODE_WRITE_EXTERNAL_STORAGE
            else -> 0
        }
    }

    private fun openSystemSettingsActivity(activity: Activity) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package URI points the details screen at this app rather than showing the list of
        // all apps.
        intent.data = Uri.fromParts("package", activity.packageName, null)
        // The screen is launched for a result, so the return from settings reaches the Activity's
        // onActivityResult under this code.
        activity.startActivityForResult(intent, YQConstants.mosdk_morlia_CODE_settings_page)
    }

    companion object {
        const val PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO
        const val PERMISSION_GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS
        const val PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE
        const val PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE
        const val PERMISSION_CAMERA = Manifest.permission.CAMERA
        const val PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        const val PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        const val PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE
        const val PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE


        /**
         * A null cancelListener leaves the Cancel button with no action beyond dismissing the
         * dialog.
         */
        private fun showMessageOKCancel(
            context: Activity, message: String,
            okListener: DialogInterface.OnClickListener,
            cancelListener: DialogInterface.OnClickListener? = null
        ) {
            AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show()
        }
    }
}
