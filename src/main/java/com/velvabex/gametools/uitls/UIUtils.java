/*
 * Shows toasts, one shared loading dialog and a two-button confirm dialog on the main activity
 * that GTCore's manager returns at each call. Every UI change is posted with runOnUiThread, so
 * callers may be on any thread. showLoading and hideLoading share the static LoadingDialog field.
 */
package com.velvabex.gametools.uitls;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.R;

public class UIUtils {

    public static void showToast(String toast) {
        showToast(toast, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg, int duration) {
        // With no main activity the toast is silently dropped.
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity, msg, duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            });
        }
    }

    /**
     * The loading dialog on screen, or null; assigned and cleared only inside runOnUiThread
     * blocks.
     */
    private static Dialog LoadingDialog;

    public static void hideLoading() {
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        if (activity != null) {
            // Checked on the UI thread, after a showLoading posted before it has set the dialog.
            activity.runOnUiThread(() -> {
                if (LoadingDialog != null) {
                    LoadingDialog.dismiss();
                    LoadingDialog = null;
                }
            });
        }
    }

    public static void showLoading(String title) {
        // A second showLoading while one is visible does nothing, so the old title stays. The
        // check is repeated on the UI thread because two calls can both post before the first
        // creates the dialog.
        if (LoadingDialog == null) {
            Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (LoadingDialog == null) {
                        LoadingDialog = new Dialog(activity, R.style.custom_dialog);
                        LoadingDialog.setContentView(R.layout.dialog_loading);
                        // Back and outside touches cannot close it; only hideLoading does.
                        LoadingDialog.setCancelable(false);
                        LoadingDialog.setCanceledOnTouchOutside(false);
                        ((TextView) LoadingDialog.findViewById(R.id.title)).setText(title);
                        LoadingDialog.show();
                    }
                });
            }
        }
    }

    public static void showModal(String title, String content, String disagreeText, String agreeText, ShowModalCallback cb) {
        // The activity is used directly, so a main activity must exist when this is called.
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        activity.runOnUiThread(() -> {
            Dialog dialog = new Dialog(activity, R.style.custom_dialog);
            dialog.setContentView(R.layout.dialog_show_modal);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            TextView disagreeView = dialog.findViewById(R.id.disagree);
            TextView agreeView = dialog.findViewById(R.id.agree);
            // A null or empty disagreeText hides that button and leaves a single-button dialog. A
            // null or empty agreeText keeps the label from the layout.
            if (disagreeText == null || disagreeText.isEmpty()) {
                disagreeView.setVisibility(View.GONE);
            } else {
                disagreeView.setText(disagreeText);
            }
            if (agreeText != null && !agreeText.isEmpty()) {
                agreeView.setText(agreeText);
            }
            ((TextView) dialog.findViewById(R.id.title)).setText(title);
            ((TextView) dialog.findViewById(R.id.content)).setText(content);
            // Each button closes the dialog before calling cb, which must be non-null.
            agreeView.setOnClickListener(view -> {
                dialog.dismiss();
                cb.onResult(true);
            });
            disagreeView.setOnClickListener(view -> {
                dialog.dismiss();
                cb.onResult(false);
            });
        });
    }

    public interface ShowModalCallback {
        void onResult(boolean agree);
    }
}
