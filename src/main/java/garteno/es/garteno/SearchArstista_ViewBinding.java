/*
 * ButterKnife binding that fills the three view fields of SearchArstista from its layout and
 * clears them again on unbind.
 */
package garteno.es.garteno;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchArstista_ViewBinding implements Unbinder {
  private SearchArstista target;

  @UiThread
  public SearchArstista_ViewBinding(SearchArstista target) {
    // Without an explicit source view, the views are searched from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchArstista_ViewBinding(SearchArstista target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_artista_list, "field 'mRecyclerView'", RecyclerView.class);
    target.svArtista = Utils.findRequiredViewAsType(source, R.id.filtrar_artista, "field 'svArtista'", SearchView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchArstista target = this.target;
    // A second unbind throws, because target is set to null on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.svArtista = null;
    target.progressBar = null;
  }
}
