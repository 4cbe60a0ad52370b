/*
 * Connects the three buttons of Dialog_DownloadPdfReader's layout to its click methods, and can
 * disconnect them again. The two-argument constructor finds each view by id under the given root,
 * keeps it in a field, and sets a debouncing listener that calls the matching method on the
 * activity. unbind removes those listeners and references, and it may run only once per instance.
 */
package garvidor.companyapp.training.Base_Partion.Main.Dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import garvidor.companyapp.training.R;

public class Dialog_DownloadPdfReader_ViewBinding implements Unbinder {
  private Dialog_DownloadPdfReader target;

  private View tvGetAppExplorerView;

  private View tvGetAppView;

  private View tvNotdlView;

  @UiThread
  public Dialog_DownloadPdfReader_ViewBinding(Dialog_DownloadPdfReader target) {
    // Uses the window's decor view as the root, so every view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Dialog_DownloadPdfReader_ViewBinding(final Dialog_DownloadPdfReader target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout; the description names the
    // method in that error.
    view = Utils.findRequiredView(source, R.id.tvGetApp_explorer, "method 'tvGetApp_explorer'");
    tvGetAppExplorerView = view;
    // The debouncing listener drops repeat clicks until its re-enable runnable has run, so a
    // double tap doesn't start two downloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tvGetApp_explorer();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvGetApp, "method 'tvGetApp'");
    tvGetAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tvGetApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvNotdl, "method 'tvNotdl'");
    tvNotdlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tvNotdl();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws; nulling target first marks the binding as cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners stops the views from keeping the activity reachable through them.
    tvGetAppExplorerView.setOnClickListener(null);
    tvGetAppExplorerView = null;
    tvGetAppView.setOnClickListener(null);
    tvGetAppView = null;
    tvNotdlView.setOnClickListener(null);
    tvNotdlView = null;
  }
}
