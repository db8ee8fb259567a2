package com.ic.widget;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * A modal loading dialog that covers the screen while a request runs. It cannot be cancelled by
 * the user; it goes away only through dismisDialog().
 */
public class loadingDialog {
    private Activity activity;
    private AlertDialog dialog;

    public loadingDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows a spinner in a non-cancelable dialog. Does nothing when the activity is already
     * finishing.
     */
    public void startLoadingDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Safe to call more than once, before startLoadingDialog(), or after the activity has gone.
     */
    public void dismisDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window was already detached because the activity was destroyed.
            }
        }
        dialog = null;
    }
}
