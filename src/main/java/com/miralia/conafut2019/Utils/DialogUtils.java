/*
 * Shows a one-button alert whose message comes from a string resource or from a ready-made string,
 * with an optional callback run after okay. Both paths build an AlertDialogFragmentWithDefault,
 * put the message in its arguments bundle under MESSAGE_ARG and the callback in a plain field.
 * They then add the fragment through the activity's fragment manager, tagged with the warning
 * string. The fragment builds the dialog from those arguments when shown.
 */
package com.miralia.conafut2019.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.miralia.conafut2019.R;

/**
 * The {@link DialogUtils} class provides a show method to display a simple
 * {@link android.app.Dialog} with a text message and an okay button.
 *
 */
public class DialogUtils {

    /**
     * Bundle key shared by the show methods and onCreateDialog; if the two sides used different
     * keys, the dialog would show no message.
     */
    private static final String MESSAGE_ARG = "MESSAGE_ARG";

    /**
     * A simple dialog that just displays the message
     * with an okay button. No callback is needed.
     */
    public static void show(Activity activity, int resourceMessageId) {
        show(activity, resourceMessageId, null);
    }

    /**
     * Displays the message with an okay button; the callback, if any,
     * is called after okay is clicked.
     */
    public static void show(Activity activity, int resourceMessageId, DialogCallback dialogCallback) {
        AlertDialogFragmentWithDefault alertDialogFragmentWithDefault = new AlertDialogFragmentWithDefault();
        alertDialogFragmentWithDefault.setCallback(dialogCallback);
        Bundle args = new Bundle();
        args.putString(MESSAGE_ARG, activity.getString(resourceMessageId));
        alertDialogFragmentWithDefault.setArguments(args);
        alertDialogFragmentWithDefault.show(activity.getFragmentManager(), activity.getResources().getString(R.string.warning));
    }

    /**
     * Takes the message text as given instead of a resource id.
     */
    public static void showFromFirebase(Activity activity, String firebaseMessage, DialogCallback dialogCallback) {
        AlertDialogFragmentWithDefault alertDialogFragmentWithDefault = new AlertDialogFragmentWithDefault();
        alertDialogFragmentWithDefault.setCallback(dialogCallback);
        Bundle args = new Bundle();
        args.putString(MESSAGE_ARG, firebaseMessage);
        alertDialogFragmentWithDefault.setArguments(args);
        alertDialogFragmentWithDefault.show(activity.getFragmentManager(), activity.getResources().getString(R.string.warning));
    }

    public static class AlertDialogFragmentWithDefault extends DialogFragment {

        /**
         * Kept only in this field, not in the arguments, so a fragment re-created from saved state
         * has no callback and okay just dismisses.
         */
        private DialogCallback callback;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(getArguments().getString(MESSAGE_ARG));
            builder.setPositiveButton(getActivity().getString(R.string.okay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The keyboard is hidden and the dialog dismissed before the callback runs, so
                    // the callback acts after the dialog has closed.
                    Utils.hideKeyboard(getActivity().getCurrentFocus(), getActivity());
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onClickOk();
                    }
                }
            });

            return builder.create();
        }

        public void setCallback(DialogCallback callback) {
            this.callback = callback;
        }
    }

    public interface DialogCallback {
        void onClickOk();
    }
}
