/*
 * Static helpers that show one shared, non-cancellable loading spinner and build AlertDialogs with
 * one to three buttons. showLoading and cancelLoading share the static loading field: showLoading
 * builds and shows a dialog only while the field is null, and cancelLoading clears it, so the two
 * calls are meant to be paired. The public showDialog and showMessage overloads forward to four
 * private createDialog builders. Each builder sets the title, message and buttons, passes the
 * dialog through avoidDismiss, then shows and returns it. Back and touches outside never close
 * these dialogs, so the user leaves them through their buttons.
 */
package com.dorvavan.tzuchimedicalapp.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.dorvavan.tzuchimedicalapp.R;

public class MyDialog {
    /**
     * The one loading dialog shared by every caller; non-null means one was created and
     * cancelLoading has not yet cleared it.
     */
    protected static ProgressDialog loading;

    /**
     * Returns true only when it creates a new dialog. If one already exists, nothing changes,
     * loadingMsg is not shown, and the result is false.
     */
    public static boolean showLoading(Context context,String loadingMsg) {
        if (loading == null) {
            loading = new ProgressDialog(context);
            loading.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不要標題
            final Window window = loading.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            loading.setCancelable(false);
            loading.show();
            // The custom layout is set after show(), and progressing_hit is looked up in it.
            // R.layout.progress_dialog must contain that id, or setText below throws a
            // NullPointerException.
            loading.setContentView(R.layout.progress_dialog);
            TextView progressing_hit = loading.findViewById(R.id.progressing_hit);
            progressing_hit.setText(loadingMsg);

            return true;
        }
        return false;
    }

    /**
     * loading goes back to null only here, once a showing dialog is dismissed or its dismiss
     * fails. That is what lets the next showLoading create a new one.
     */
    public static boolean cancelLoading() {
        // A dialog that exists but is not showing is left alone: loading stays non-null and the
        // method returns false.
        if (loading != null && loading.isShowing()) {
            try {
                loading.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                loading = null;
            }
            return true;
        }
        return false;
    }
    /**
     * Shows a single OK button with no listener; it only closes the dialog.
     */
    public static Dialog showMessage(Context context, String title, String msg) {
        return showMessage(context, title, msg, null);
    }

    /**
     * One positive button labelled btn_ok; no cancel button is added.
     */
    public static Dialog showDialog(Context context, String title, String msg, DialogInterface.OnClickListener confirmAction) {
        return createDialog(context, title, msg, confirmAction, false, null);
    }
    /**
     * Two buttons, labelled from btn_confirm and btn_cancel.
     */
    public static Dialog showDialog(Context context, String title, String msg, DialogInterface.OnClickListener confirmAction, DialogInterface.OnClickListener cancelAction) {
        return createDialog(context, title, msg, confirmAction, true, cancelAction);
    }
    /**
     * show picks between the two-button form (true) and the single btn_ok form (false).
     */
    public static Dialog showDialog(Context context, String title, String msg, DialogInterface.OnClickListener confirmAction, boolean show, DialogInterface.OnClickListener cancelAction) {
        return createDialog(context, title, msg, confirmAction, show, cancelAction);
    }
    public static Dialog showDialog(Context context, String title, String msg, String confirmStr, String cancelStr, DialogInterface.OnClickListener confirmAction,boolean show, DialogInterface.OnClickListener cancelAction) {
        return createDialog(context, title, msg, confirmStr, cancelStr, confirmAction, show, cancelAction);
    }

    /**
     * confirm, cancel and info map to the positive, negative and neutral buttons. The cancel and
     * info buttons appear only when their flags are true.
     */
    public static Dialog showDialog(Context context, String title, String msg, String confirmStr, String cancelStr,String infoStr, DialogInterface.OnClickListener confirmAction,boolean showCancel, DialogInterface.OnClickListener cancelAction,boolean showInfo, DialogInterface.OnClickListener infoAction) {
        return createDialog(context, title, msg, confirmStr, cancelStr,infoStr, confirmAction, showCancel, cancelAction,showInfo, infoAction);
    }

    /**
     * The labels come in the order confirmStr, infoStr, cancelStr, unlike the overload above. All
     * three buttons are always shown.
     */
    public static Dialog showDialog(Context context, String title, String msg, String confirmStr,String infoStr, String cancelStr,
                                    DialogInterface.OnClickListener confirmAction, DialogInterface.OnClickListener cancelAction,
                                    DialogInterface.OnClickListener infoAction) {
        return createDialog(context, title, msg, confirmStr,infoStr, cancelStr, confirmAction, infoAction,cancelAction);
    }

    public static Dialog showMessage(Context context,String title, String msg, DialogInterface.OnClickListener listener) {
        return createDialog(context, title, msg,listener, false, null);
    }

    /**
     * When showCancel is false, cancelAction is ignored and the positive button reads btn_ok
     * instead of btn_confirm. A null listener still gives a button that closes the dialog.
     */
    private static Dialog createDialog(Context context, String title, String msg, DialogInterface.OnClickListener confirmAction, boolean showCancel, DialogInterface.OnClickListener cancelAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        if (showCancel) {
            builder.setPositiveButton(context.getString(R.string.btn_confirm), confirmAction);
            builder.setNegativeButton(context.getString(R.string.btn_cancel), cancelAction);
        } else {
            builder.setPositiveButton(context.getString(R.string.btn_ok), confirmAction);
        }
        Dialog dialog = avoidDismiss(builder.create());
        dialog.show();
        return dialog;
    }

    /**
     * The caller supplies the labels. cancelStr and cancelAction are ignored when showCancel is
     * false.
     */
    private static Dialog createDialog(Context context, String title, String msg, String confirmStr, String cancelStr, DialogInterface.OnClickListener confirmAction,boolean showCancel, DialogInterface.OnClickListener cancelAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(confirmStr,confirmAction);
        if (showCancel) {
            builder.setNegativeButton(cancelStr,cancelAction);
        }
        Dialog dialog =avoidDismiss(builder.create());
        dialog.show();
        return dialog;
    }

    /**
     * Example: with showCancel false and showInfo true, the dialog shows only the confirm and info
     * buttons.
     */
    private static Dialog createDialog(Context context, String title, String msg, String confirmStr, String cancelStr, String infoStr,
                                       DialogInterface.OnClickListener confirmAction, boolean showCancel, DialogInterface.OnClickListener cancelAction,
                                       boolean showInfo, DialogInterface.OnClickListener infoAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(confirmStr,confirmAction);
        if (showCancel) {
            builder.setNegativeButton(cancelStr,cancelAction);
        }
        if (showInfo) {
            builder.setNeutralButton(infoStr,infoAction);
        }
        Dialog dialog =avoidDismiss(builder.create());
        dialog.show();
        return dialog;
    }

    /**
     * Positive, neutral and negative buttons are always set here, with no flags.
     */
    private static Dialog createDialog(Context context, String title, String msg, String confirmStr, String infoStr, String cancelStr,
                                       DialogInterface.OnClickListener confirmAction,
                                       DialogInterface.OnClickListener infoAction,
                                       DialogInterface.OnClickListener cancelAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(confirmStr, confirmAction);
        builder.setNeutralButton(infoStr, infoAction);
        builder.setNegativeButton(cancelStr, cancelAction);
        Dialog dialog = avoidDismiss(builder.create());
        dialog.show();
        return dialog;
    }
    
    /**
     * Generic so callers get back the same Dialog subtype they passed in, already set up in place.
     */
    public static <T extends Dialog> T avoidDismiss(final T dialog) {
        dialog.setCancelable(false);
        // Returns true, consuming the key, only for the first event of a search key press (repeat
        // count 0). Every other key, including back, falls through to default handling, where
        // setCancelable(false) keeps back from closing the dialog.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) ->
                keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
        return dialog;
    }


}
