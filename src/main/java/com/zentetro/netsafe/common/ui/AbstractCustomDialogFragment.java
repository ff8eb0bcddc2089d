package com.zentetro.netsafe.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment whose content a subclass builds in createContentView(); findViews() then looks up
 * its views with findView(int).
 */
public abstract class AbstractCustomDialogFragment extends DialogFragment {

    private View contentView;

    /** Builds the dialog's content; called from onCreateView. */
    public abstract View createContentView();

    /** Looks up the content's views; called right after createContentView. */
    public abstract void findViews();

    public View findView(int id) {
        return contentView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        contentView = createContentView();
        findViews();
        return contentView;
    }
}
