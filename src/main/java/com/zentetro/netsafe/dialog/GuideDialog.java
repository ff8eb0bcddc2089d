/*
 * Dialog with one Start button: set the listener, call build() to inflate the layout and wire the
 * button, then show it.
 */
package com.zentetro.netsafe.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.zentetro.netsafe.R;

/**
 * Explains the VPN permission after it was refused. Start dismisses it and calls the listener.
 */
public class GuideDialog extends AppCompatDialog {
    private View.OnClickListener startListener;

    public GuideDialog(Context context, int theme) {
        super(context, theme);
    }

    public GuideDialog withStartListener(View.OnClickListener listener) {
        this.startListener = listener;
        return this;
    }

    public GuideDialog build() {
        setContentView(R.layout.dialog_guide);
        findViewById(R.id.tv_guide_start).setOnClickListener(v -> {
            // The dialog closes before the listener runs, and with no listener set the button only
            // closes it.
            dismiss();
            if (startListener != null) startListener.onClick(v);
        });
        return this;
    }
}
