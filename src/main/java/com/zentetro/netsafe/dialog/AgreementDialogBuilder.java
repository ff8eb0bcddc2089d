/*
 * Dialog set up by chained with* setters and then build(), which inflates the layout and copies
 * the stored texts and listener into it; call build() before show().
 */
package com.zentetro.netsafe.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.zentetro.netsafe.R;

/**
 * A title, a message and one button (the connect-failed dialog). The button dismisses the dialog
 * and calls the listener with the dialog and the button.
 */
public class AgreementDialogBuilder extends AppCompatDialog {
    public interface OnButtonClickListener {
        void onClick(AgreementDialogBuilder dialog, View view);
    }

    /**
     * Held until build(); changing them afterwards does not update the shown views.
     */
    private String title;
    private String message;
    private String buttonText;
    private OnButtonClickListener buttonListener;

    public AgreementDialogBuilder(Context context, int theme) {
        super(context, theme);
    }

    public AgreementDialogBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public AgreementDialogBuilder withMessage(String message) {
        this.message = message;
        return this;
    }

    public AgreementDialogBuilder withButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public AgreementDialogBuilder withButtonListener(OnButtonClickListener listener) {
        this.buttonListener = listener;
        return this;
    }

    /**
     * Each call inflates the layout again and rebinds every view, so texts left null show as
     * empty.
     */
    public AgreementDialogBuilder build() {
        setContentView(R.layout.dialog_agreement);
        ((TextView) findViewById(R.id.tv_agreement_title)).setText(title);
        ((TextView) findViewById(R.id.tv_agreement_message)).setText(message);
        TextView button = findViewById(R.id.tv_agreement_button);
        button.setText(buttonText);
        button.setOnClickListener(v -> {
            // Dismissing first lets the listener open another dialog or screen without this one
            // still on top.
            dismiss();
            // The listener gets this dialog, so one callback can serve several dialogs.
            if (buttonListener != null) buttonListener.onClick(this, v);
        });
        return this;
    }
}
