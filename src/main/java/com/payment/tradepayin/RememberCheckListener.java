package com.payment.tradepayin;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

public final class RememberCheckListener implements View.OnClickListener {
    public final int mode;
    public final CheckBox checkBox;

    public RememberCheckListener(CheckBox checkBox, int mode) {
        this.mode = mode;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        // Both branches do the same thing: the checkbox state is copied into rememberUser and
        // persisted under "ReMember". That key must match where it is read back. commit() writes
        // synchronously before returning.
        switch (this.mode) {
            case 0: {
                SharedPreferences.Editor editor = AppData.AppState.prefs.edit();
                AppData.AppState.rememberUser = this.checkBox.isChecked();
                editor.putBoolean("ReMember", this.checkBox.isChecked());
                editor.commit();
                return;
            }
            default: {
                SharedPreferences.Editor editor = AppData.AppState.prefs.edit();
                AppData.AppState.rememberUser = this.checkBox.isChecked();
                editor.putBoolean("ReMember", this.checkBox.isChecked());
                editor.commit();
                return;
            }
        }
    }
}
