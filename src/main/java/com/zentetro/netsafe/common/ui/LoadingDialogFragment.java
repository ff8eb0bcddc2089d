/*
 * Modal loading indicator built on AbstractCustomDialogFragment, inflating a layout that holds a
 * Lottie animation. The static helpers create it and show it synchronously under the tag
 * "Loading". A showing flag is set after showNow and cleared in dismiss(). When the dialog closes,
 * onDismiss stops the animation and then forwards to the optional listener.
 */
package com.zentetro.netsafe.common.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.zentetro.netsafe.R.id;
import com.zentetro.netsafe.R.layout;

public class LoadingDialogFragment extends AbstractCustomDialogFragment {

  private LottieAnimationView loadingAnimation;

  /**
   * Becomes true after showNow returns and false after dismiss().
   */
  private boolean showing;

  private DialogInterface.OnDismissListener dismissListener;

  /**
   * Lets a caller supply the listener at creation instead of through setDismissListener.
   */
  public LoadingDialogFragment(DialogInterface.OnDismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  public LoadingDialogFragment() {

  }

  /**
   * showNow commits the fragment at once, so the returned instance is already added when the
   * caller gets it.
   */
  public static LoadingDialogFragment showLoading(FragmentActivity activity) {
    LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    loadingDialogFragment.showNow(activity.getSupportFragmentManager(), "Loading");
    return loadingDialogFragment;
  }

  /**
   * The listener is set before showing, so it is in place for any dismissal that follows.
   */
  public static LoadingDialogFragment showLoadingWithListener(FragmentActivity activity, DialogInterface.OnDismissListener dismissListener) {
    LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    loadingDialogFragment.setDismissListener(dismissListener);
    loadingDialogFragment.showNow(activity.getSupportFragmentManager(), "Loading");
    return loadingDialogFragment;
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Cleared after the superclass has removed the dialog.
    showing = false;
  }

  @Override
  public void findViews() {
    loadingAnimation = (LottieAnimationView) findView(id.loading_animation);
  }

  @Override
  public View createContentView() {
    // A null parent means the layout root's own layout parameters are not applied.
    return LayoutInflater.from(getContext()).inflate(layout.loading_dialog, null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back presses and outside touches may close the dialog, which also goes through onDismiss.
    setCancelable(true);
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);
    // Null check covers the case where the animation view was never found.
    if (loadingAnimation != null) {
      loadingAnimation.cancelAnimation();
    }
    // Called after the animation stops, so the listener sees a halted indicator.
    if (dismissListener != null) {
      dismissListener.onDismiss(dialogInterface);
    }
  }

  public boolean isShowing() {
    return showing;
  }

  public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  @Override
  public void showNow(FragmentManager fragmentManager, String tag) {
    super.showNow(fragmentManager, tag);
    showing = true;
  }
}
