/*
 * Long-click listener that logs the same text for every mode and returns false, so Android treats
 * the long click as not consumed.
 */
package com.payment.tradepayin;

import android.view.View;

public final class LongPressListener implements View.OnLongClickListener {
    public final int mode;

    public LongPressListener(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (this.mode) {
            case 0:
                AppData.AppState.log("长按");
                return false;
            default:
                AppData.AppState.log("长按");
                return false;
        }
    }
}
