/*
 * Base screen that wraps every subclass layout in a shared frame with a toolbar and a title text
 * view. onCreate installs the frame through the superclass and sets up the toolbar, so a subclass
 * must call super.onCreate before its own setContentView, which inflates into the frame's content
 * wrapper. findViewById is narrowed to that content, while toolbar parts are found through the
 * superclass. The toolbar's back icon and the back key both finish the activity.
 */
package com.zentetro.netsafe.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zentetro.netsafe.R.color;
import com.zentetro.netsafe.R.drawable;
import com.zentetro.netsafe.R.id;
import com.zentetro.netsafe.R.layout;
import com.zentetro.netsafe.R.string;

public class ToolbarCommonActivity extends CommonActivity {

  private ViewGroup contentWrapper;
  private View contentView;
  private Toolbar toolbar;

  private void initToolbar() {
    //初始化容器相关
    contentWrapper = super.findViewById(id.content_wrapper_view);
    //初始化toolbar相关
    toolbar = super.findViewById(id.toolbar_view);
    toolbar.setTitle(string.app_name_str);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The toolbar's own title is hidden; visible titles come from setTitle writing into
      // toolbar_title_tv.
      actionBar.setDisplayShowTitleEnabled(false);
    }

    toolbar.setNavigationIcon(drawable.ic_back);
    toolbar.setNavigationOnClickListener(v -> {
      onNavigationClick(v);
    });
  }

  private void onNavigationClick(View v) {
    try {
      // Ignores clicks that arrive while the activity is already closing.
      if (isDestroyed() || isFinishing()) {
        return;
      }
      onBackPressed();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public <T extends View> T findViewById(@IdRes int id) {
    // Searches only the subclass content, so setContentView must have been called first or
    // contentView is null.
    return contentView.findViewById(id);
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // finish is called even after the default back handling, so back always closes this screen.
    finish();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //初始化顶层布局
    super.setContentView(layout.activity_toolbar_base);
    initToolbar();
  }

  /**
   * With attachToRoot true, inflate returns the wrapper itself, so contentView holds
   * contentWrapper rather than the inflated root.
   */
  @Override
  public void setContentView(@LayoutRes int layoutResID) {
    //将子view放入容器中
    contentView = LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);
  }

  @Override
  public void setTitle(CharSequence title) {
    // Uses the superclass lookup because the override searches only the content area, which does
    // not contain the toolbar.
    TextView titleTv = super.findViewById(id.toolbar_title_tv);
    titleTv.setText(title);
    titleTv.setTextColor(getResources().getColor(color.color_80_000000));
  }
}
