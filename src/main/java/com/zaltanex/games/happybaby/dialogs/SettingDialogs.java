/*
 * Builds an untitled, custom-themed Android dialog holding the settings layout and returns it
 * unshown, so the caller must call show().
 */
package com.zaltanex.games.happybaby.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zaltanex.games.happybaby.R;

public class SettingDialogs {
    public static Dialog createSettingDialog(Context context, boolean cancelable) {
        Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
        // This has to run before setContentView, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        dialog.setContentView(R.layout.dialog_setting);

        return dialog;

    }
}
