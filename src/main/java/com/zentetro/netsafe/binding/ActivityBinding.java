/*
 * Wraps an inflated activity layout whose root is a LinearLayout holding a required TextView with
 * id tv_text. Either inflate overload inflates the layout unattached, optionally adds it to the
 * given parent, then hands the view to bind, which looks up the text view and either builds the
 * binding or throws.
 */
package com.zentetro.netsafe.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetro.netsafe.R;

public final class ActivityBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final LinearLayout root;

  @androidx.annotation.NonNull
  public final TextView text;

  private ActivityBinding(@androidx.annotation.NonNull LinearLayout rootView,
      @androidx.annotation.NonNull TextView text) {
    this.root = rootView;
    this.text = text;
  }

  @Override
  @androidx.annotation.NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @androidx.annotation.NonNull
  public static ActivityBinding inflate(@androidx.annotation.NonNull LayoutInflater rawLayoutInflater) {
    return inflate(rawLayoutInflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ActivityBinding inflate(@androidx.annotation.NonNull LayoutInflater rawLayoutInflater,
      @androidx.annotation.Nullable ViewGroup rawRoot, boolean attachToRoot) {
    // Inflation always passes false for attaching, so the inflated root itself is returned and
    // passed to bind. Attachment is done by hand below.
    View view = rawLayoutInflater.inflate(
        R.layout.activity, rawRoot, false);
    // With attachToRoot true, rawRoot must be non-null or addView throws a NullPointerException.
    if (attachToRoot) {
      rawRoot.addView(view);
    }
    return bind(view);
  }

  @androidx.annotation.NonNull
  public static ActivityBinding bind(@androidx.annotation.NonNull View rootView) {
    int id;
    // The labelled block lets a failed lookup break out to one error path that reports the id's
    // resource name.
    missingId: {
      id = R.id.tv_text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // The cast expects the root view to be a LinearLayout; any other view type throws
      // ClassCastException.
      return new ActivityBinding((LinearLayout) rootView, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
