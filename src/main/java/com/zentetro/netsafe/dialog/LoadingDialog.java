package com.zentetro.netsafe.dialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import com.zentetro.netsafe.R;

/**
 * Shown while an ad loads. Its close button (or back) dismisses it and runs the close action;
 * close() dismisses it without the action, for when the ad arrived.
 */
public class LoadingDialog extends AppCompatDialog {
    private Runnable closeAction;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public LoadingDialog withCloseAction(Runnable closeAction) {
        this.closeAction = closeAction;
        return this;
    }

    public LoadingDialog build() {
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> runCloseAction());
        findViewById(R.id.iv_loading_close).setOnClickListener(v -> {
            dismiss();
            runCloseAction();
        });
        return this;
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }

    private void runCloseAction() {
        if (closeAction != null) {
            closeAction.run();
        }
    }
}
