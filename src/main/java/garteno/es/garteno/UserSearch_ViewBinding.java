/*
 * Connects the views of a UserSearch screen to its fields and click handlers through Butter Knife,
 * and undoes that link on request. The one-argument constructor passes the activity's window decor
 * view as the root. The other looks up each required id under that root, casts it to the field's
 * type and fails if it is absent. Three clickable views are also kept here so unbind can detach
 * their listeners, and unbind may run only once per binding.
 */
package garteno.es.garteno;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserSearch_ViewBinding implements Unbinder {
  /**
   * The bound screen; unbind sets it to null, which is how a second unbind call is detected.
   */
  private UserSearch target;

  private View btnBuscarView;
  private View btnGuardarBusquedaView;
  private View btnEliminarArtistaView;

  /**
   * Uses the activity's whole decor view as the search root, so any id in the activity's layout
   * can be found.
   */
  @UiThread
  public UserSearch_ViewBinding(UserSearch target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserSearch_ViewBinding(final UserSearch target, View source) {
    this.target = target;

    target.lltGenero = Utils.findRequiredViewAsType(source, R.id.layoutGeneros, "field 'lltGenero'", LinearLayout.class);
    target.lltMusica = Utils.findRequiredViewAsType(source, R.id.layoutMusica, "field 'lltMusica'", LinearLayout.class);
    // The search button needs both a field and a click handler, so the view is found once untyped,
    // then cast for the field, and the same reference is kept for removing the listener later.
    View view = Utils.findRequiredView(source, R.id.btnMostrarBusqueda, "field 'btnBuscar' and method 'irEventosListActivity'");
    target.btnBuscar = Utils.castView(view, R.id.btnMostrarBusqueda, "field 'btnBuscar'", Button.class);
    btnBuscarView = view;
    // Butter Knife's debouncing listener drops a repeat click that arrives while the previous one
    // is still being handled, so a double tap does not start the event list twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.irEventosListActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveSearch, "field 'btnGuardarBusqueda' and method 'guardarFiltro'");
    target.btnGuardarBusqueda = Utils.castView(view, R.id.saveSearch, "field 'btnGuardarBusqueda'", ImageButton.class);
    btnGuardarBusquedaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is an ImageButton before handing it to
        // guardarFiltro, and reports a mismatch using the listener and method names given here.
        target.guardarFiltro(Utils.<ImageButton>castParam(p0, "doClick", 0, "guardarFiltro", 0, ImageButton.class));
      }
    });
    // Each lookup throws with the quoted field description if the id is missing or the view has
    // another type, so a layout change shows up at bind time rather than as a null later.
    target.chkPrecioTodos = Utils.findRequiredViewAsType(source, R.id.chkprecioAny, "field 'chkPrecioTodos'", RadioButton.class);
    target.chkPrecioGratis = Utils.findRequiredViewAsType(source, R.id.chkprecioGratis, "field 'chkPrecioGratis'", RadioButton.class);
    target.chkPrecioMenos5 = Utils.findRequiredViewAsType(source, R.id.chkprecioMenos5, "field 'chkPrecioMenos5'", RadioButton.class);
    target.chkPrecio5_10 = Utils.findRequiredViewAsType(source, R.id.chkprecio5_10, "field 'chkPrecio5_10'", RadioButton.class);
    target.chkPrecio10_15 = Utils.findRequiredViewAsType(source, R.id.chkprecio10_15, "field 'chkPrecio10_15'", RadioButton.class);
    target.chkPrecioMas15 = Utils.findRequiredViewAsType(source, R.id.chkprecioMas15, "field 'chkPrecioMas15'", RadioButton.class);
    target.rbtnAny = Utils.findRequiredViewAsType(source, R.id.rbtAny, "field 'rbtnAny'", RadioButton.class);
    target.rbtnHoy = Utils.findRequiredViewAsType(source, R.id.rbtHoy, "field 'rbtnHoy'", RadioButton.class);
    target.rbtn7days = Utils.findRequiredViewAsType(source, R.id.rbt7days, "field 'rbtn7days'", RadioButton.class);
    target.rbtn30days = Utils.findRequiredViewAsType(source, R.id.rbt30days, "field 'rbtn30days'", RadioButton.class);
    target.rbtnChooseDay = Utils.findRequiredViewAsType(source, R.id.rbtChooseDay, "field 'rbtnChooseDay'", RadioButton.class);
    target.rbtnGroup = Utils.findRequiredViewAsType(source, R.id.rbtGroup, "field 'rbtnGroup'", RadioGroup.class);
    target.rbtnGroupPrecio = Utils.findRequiredViewAsType(source, R.id.rbtGroupPrecio, "field 'rbtnGroupPrecio'", RadioGroup.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_artista, "field 'searchView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.elimnar_artista_busqueda, "field 'btnEliminarArtista' and method 'eliminarArtista'");
    target.btnEliminarArtista = Utils.castView(view, R.id.elimnar_artista_busqueda, "field 'btnEliminarArtista'", ImageView.class);
    btnEliminarArtistaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eliminarArtista();
      }
    });
  }

  /**
   * Clears every field the constructor set and detaches the three click listeners; afterwards the
   * target's view fields are null and must not be used.
   */
  @Override
  @CallSuper
  public void unbind() {
    UserSearch target = this.target;
    // A second call finds the target already null and fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lltGenero = null;
    target.lltMusica = null;
    target.btnBuscar = null;
    target.btnGuardarBusqueda = null;
    target.chkPrecioTodos = null;
    target.chkPrecioGratis = null;
    target.chkPrecioMenos5 = null;
    target.chkPrecio5_10 = null;
    target.chkPrecio10_15 = null;
    target.chkPrecioMas15 = null;
    target.rbtnAny = null;
    target.rbtnHoy = null;
    target.rbtn7days = null;
    target.rbtn30days = null;
    target.rbtnChooseDay = null;
    target.rbtnGroup = null;
    target.rbtnGroupPrecio = null;
    target.searchView = null;
    target.btnEliminarArtista = null;

    // Listeners are removed through the saved view references because the target's button fields
    // were just set to null.
    btnBuscarView.setOnClickListener(null);
    btnBuscarView = null;
    btnGuardarBusquedaView.setOnClickListener(null);
    btnGuardarBusquedaView = null;
    btnEliminarArtistaView.setOnClickListener(null);
    btnEliminarArtistaView = null;
  }
}
