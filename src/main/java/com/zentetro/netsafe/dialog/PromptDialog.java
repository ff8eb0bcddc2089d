/*
 * Prompt set up by chained with* setters and build(), which inflates the layout and overwrites
 * only the texts that were set; call build() before show().
 */
package com.zentetro.netsafe.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.zentetro.netsafe.R;

/**
 * A title, a text and one button. Texts not set keep the layout's (the hot-start reward prompt).
 * The button dismisses the dialog and calls the listener.
 */
public class PromptDialog extends AppCompatDialog {
    /**
     * Null means keep the layout's text for that view.
     */
    private String title;
    private String content;
    private String buttonText;
    private View.OnClickListener buttonListener;

    public PromptDialog(Context context, int theme) {
        super(context, theme);
    }

    public PromptDialog withTitle(String title) {
        this.title = title;
        return this;
    }

    public PromptDialog withContent(String content) {
        this.content = content;
        return this;
    }

    public PromptDialog withButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public PromptDialog withButtonListener(View.OnClickListener listener) {
        this.buttonListener = listener;
        return this;
    }

    public PromptDialog build() {
        setContentView(R.layout.dialog_prompt);
        TextView button = findViewById(R.id.tv_prompt_button);
        // Each null check keeps the layout default, so a caller may set only the listener and show
        // the stock prompt.
        if (title != null) ((TextView) findViewById(R.id.tv_prompt_title)).setText(title);
        if (content != null) ((TextView) findViewById(R.id.tv_prompt_content)).setText(content);
        if (buttonText != null) button.setText(buttonText);
        // The button dismisses the dialog before calling the listener; with no listener it only
        // closes.
        button.setOnClickListener(v -> {
            dismiss();
            if (buttonListener != null) buttonListener.onClick(v);
        });
        return this;
    }
}
