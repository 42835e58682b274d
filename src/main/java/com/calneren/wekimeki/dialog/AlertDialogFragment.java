/*
 * Builds an AlertDialog whose title and message come from the arguments bundle. A button appears
 * only if its text was set before the dialog is created. Each click takes one of two routes. With
 * a target fragment, sendResult hands that fragment an Intent through onActivityResult with the
 * target request code. Otherwise the hosting activity, held as a DialogClickListener since
 * onAttach, is called with mRequestCode. Button texts, the request code and the notification item
 * live only in fields, so they must be set before onCreateDialog reads them.
 */
package com.calneren.wekimeki.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.calneren.wekimeki.R;
import com.calneren.wekimeki.listener.DialogClickListener;
import com.calneren.wekimeki.model.NotificationItem;

public class AlertDialogFragment extends DialogFragment {
    private static final String TAG = "AlertDialogFragment";

    /**
     * The key under which sendResult puts the notification item. SingleFragment reads the same
     * literal string.
     */
    public static final String EXTRA_NOTIFICATION = "com.calneren.wekimeki.notification";

    /**
     * Set only when no target fragment exists; with a target fragment it stays null and clicks go
     * through sendResult instead.
     */
    private DialogClickListener mCallbacks;

    /**
     * Passed only to the DialogClickListener callbacks; the target-fragment route uses
     * getTargetRequestCode instead.
     */
    private int mRequestCode;
    private String mTitle;
    private String mMessage;

    private String mPositiveButtonText;
    private String mNegativeButtonText;
    private String mNeutralButtonText;

    private NotificationItem mNotificationItem;

    public AlertDialogFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast needs the host activity to implement DialogClickListener, or onAttach throws
        // ClassCastException.
        if(getTargetFragment() == null) {
            mCallbacks = (DialogClickListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the activity reference on detach so the dialog does not keep a finished activity
        // reachable.
        if(getTargetFragment() == null) {
            mCallbacks = null;
        }
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getPositiveButtonText() {
        return mPositiveButtonText;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        mPositiveButtonText = positiveButtonText;
    }

    public String getNegativeButtonText() {
        return mNegativeButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        mNegativeButtonText = negativeButtonText;
    }

    public String getNeutralButtonText() {
        return mNeutralButtonText;
    }

    public void setNeutralButtonText(String neutralButtonText) {
        mNeutralButtonText = neutralButtonText;
    }

    public NotificationItem getNotificationItem() {
        return mNotificationItem;
    }

    public void setNotificationItem(NotificationItem notificationItem) {
        mNotificationItem = notificationItem;
    }

    /**
     * Title and message go into the arguments, which onCreateDialog reads back. Values given
     * through setTitle or setMessage before creation are replaced by these.
     */
    public static AlertDialogFragment newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);

        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends nothing when there is no target fragment.
     */
    private void sendResult(int resultCode) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        // Title and message are echoed back so the receiver can tell which dialog answered.
        i.putExtra("title", mTitle);
        i.putExtra("message", mMessage);

        if(mNotificationItem != null) {
            i.putExtra(EXTRA_NOTIFICATION, mNotificationItem);
        }

        // The result code tells the buttons apart: positive is RESULT_OK (-1), negative is
        // RESULT_CANCELED (0), and neutral is RESULT_FIRST_USER (1).
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs arguments from newInstance; a fragment built with the bare constructor has none,
        // and getArguments would return null here.
        mTitle = getArguments().getString("title");
        mMessage = getArguments().getString("message");

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setIcon(R.mipmap.ic_launcher);
        if (mTitle != null) {
            dialog.setTitle(mTitle);
        }

        if (mMessage != null) {
            dialog.setMessage(mMessage);
        }

        // A null text leaves the button out, so a dialog with no texts set shows no buttons.
        if (mPositiveButtonText != null) {
            dialog.setPositiveButton(mPositiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The route is decided at click time, so a target set after creation still
                    // receives the result.
                    if(getTargetFragment() != null) {
                        sendResult(Activity.RESULT_OK);
                    } else {
                        mCallbacks.onPositiveClick(mRequestCode);
                    }
                }
            });
        }

        if (mNegativeButtonText != null) {
            dialog.setNegativeButton(mNegativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if(getTargetFragment() != null) {
                        sendResult(Activity.RESULT_CANCELED);
                    } else {
                        mCallbacks.onNegativeClick(mRequestCode);
                    }
                }
            });
        }

        if (mNeutralButtonText != null) {
            dialog.setNeutralButton(mNeutralButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(getTargetFragment() != null) {
                        sendResult(Activity.RESULT_FIRST_USER);
                    } else {
                        mCallbacks.onNeutralClick(mRequestCode);
                    }
                }
            });
        }

        return dialog.create();
    }
}
