/*
 * Base activity that asks the user to confirm a phone call and then places it behind a CALL_PHONE
 * runtime permission check. Callers set the number and dialog text with prepareCall, and the
 * labels with setButtons, before calling showCallDialog. Confirming hands off to the permissions
 * dispatcher. The dispatcher either calls makeCall at once or requests the permission, and it
 * finishes through onRequestPermissionsResult when the user grants it.
 */
package com.miralia.conafut2019;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.miralia.conafut2019.FirebaseUtils.FBAnalytics;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PhoneCallActivity extends AppCompatActivity {

    private String dialogMessage;
    private String dialogTitle;
    /**
     * These are the default button labels, used until setButtons replaces them.
     */
    private String positiveButton = "Ligar";
    private String negativeButton = "Cancelar";
    private String phoneNumber;
    /**
     * Lets the anonymous listeners refer to this activity without the outer-class qualifier.
     */
    private PhoneCallActivity activity = this;

    public void prepareCall(String phoneNumber, String dialogTitle, String dialogMessage) {
        this.phoneNumber = phoneNumber;
        this.dialogTitle = dialogTitle;
        this.dialogMessage = dialogMessage;
    }

    public void setButtons(String positiveButton, String negativeButton) {
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    public void showCallDialog() {
        AlertDialog.Builder call = new AlertDialog.Builder(activity);

        call.setTitle(dialogTitle);
        call.setMessage(dialogMessage);

        call.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                call.setCancelable(true);
            }
        });

        call.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PhoneCallActivityPermissionsDispatcher.makeCallWithPermissionCheck(activity);
                // The analytics event is sent after the dispatcher call, whether or not the call
                // itself is placed.
                FBAnalytics.sendActionEvent("Phone call", activity);
            }
        });
        call.show();
    }

    @NeedsPermission("android.permission.CALL_PHONE")
    void makeCall() {
        try {
            // phoneNumber is parsed as a full URI, so it must already include the tel: scheme, as
            // in "tel:123".
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber)));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to the dispatcher is what places the call once a permission request is
        // granted.
        PhoneCallActivityPermissionsDispatcher.onRequestPermissionsResult(activity, requestCode, grantResults);
    }
}
