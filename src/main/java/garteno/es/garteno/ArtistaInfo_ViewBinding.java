/*
 * Looks up ArtistaInfo's pager and progress bar in a view tree and writes them into the activity's
 * fields; unbind later sets those fields back to null and works only once.
 */
package garteno.es.garteno;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds ArtistaInfo's annotated fields to their views and clears them again.
 */
public class ArtistaInfo_ViewBinding implements Unbinder {
  private ArtistaInfo target;

  @UiThread
  public ArtistaInfo_ViewBinding(ArtistaInfo target) {
    // This form searches from the window's decor view, so the activity's content view must already
    // be set when it runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArtistaInfo_ViewBinding(ArtistaInfo target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.artista_pager, "field 'viewPager'", ViewPager.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtistaInfo target = this.target;
    // A second unbind throws here, because target is cleared before the fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.progressBar = null;
  }
}
