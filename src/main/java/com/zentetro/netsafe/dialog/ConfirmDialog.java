/*
 * Dialog with one Continue button: set the listener, call build() to inflate the layout and wire
 * the button, then show it.
 */
package com.zentetro.netsafe.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.zentetro.netsafe.R;

/**
 * The hot-start prompt: Continue dismisses it and calls the listener.
 */
public class ConfirmDialog extends AppCompatDialog {
    private View.OnClickListener buttonListener;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public ConfirmDialog withButtonListener(View.OnClickListener listener) {
        this.buttonListener = listener;
        return this;
    }

    public ConfirmDialog build() {
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.tv_confirm_ok).setOnClickListener(v -> {
            // Dismissed before the listener runs; a null listener just closes the dialog.
            dismiss();
            if (buttonListener != null) buttonListener.onClick(v);
        });
        return this;
    }
}
