/*
 * Binds an EditProfileActivity's fields to the views of its layout and sends clicks on the profile
 * photo, the birth-date field and the submit button to the activity's getFoto, getDate and enviar
 * methods. The constructor looks each view up by id under the source view; ButterKnife's Utils
 * lookups throw if a required view is absent or of another type. unbind reverses this: it nulls
 * every bound field and removes the three click listeners. It may run only once per binding, and a
 * second call throws.
 */
package garteno.es.garteno;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditProfileActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null here means the bindings were already cleared.
   */
  private EditProfileActivity target;

  /**
   * The birth-date field, kept so unbind can remove its click listener.
   */
  private View view2131231139;

  /**
   * The profile photo view, kept so unbind can remove its click listener.
   */
  private View view2131230886;

  /**
   * The submit button, kept so unbind can remove its click listener.
   */
  private View view2131231021;

  @UiThread
  public EditProfileActivity_ViewBinding(EditProfileActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    this.target = target;

    View view;
    target.clSignUp = Utils.findRequiredViewAsType(source, R.id.clsignup, "field 'clSignUp'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.fotoPerfil, "field 'ivFoto' and method 'getFoto'");
    target.ivFoto = Utils.castView(view, R.id.fotoPerfil, "field 'ivFoto'", CircleImageView.class);
    view2131230886 = view;
    // A debouncing listener drops a second click that arrives before it re-enables, so a quick
    // double tap calls getFoto once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getFoto();
      }
    });
    target.tvNombre = Utils.findRequiredViewAsType(source, R.id.txtNombre, "field 'tvNombre'", TextView.class);
    target.tvApellidos = Utils.findRequiredViewAsType(source, R.id.txtApelldos, "field 'tvApellidos'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'tvEmail'", TextView.class);
    target.tvOldPass = Utils.findRequiredViewAsType(source, R.id.txtOldPass, "field 'tvOldPass'", TextView.class);
    target.tvPass = Utils.findRequiredViewAsType(source, R.id.txtPass, "field 'tvPass'", TextView.class);
    target.tvPass2 = Utils.findRequiredViewAsType(source, R.id.txtPass2, "field 'tvPass2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txtFnac, "field 'tvFnac' and method 'getDate'");
    target.tvFnac = Utils.castView(view, R.id.txtFnac, "field 'tvFnac'", TextView.class);
    view2131231139 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getDate();
      }
    });
    target.impNombre = Utils.findRequiredViewAsType(source, R.id.impNombre, "field 'impNombre'", TextInputLayout.class);
    target.impEmail = Utils.findRequiredViewAsType(source, R.id.impEmail, "field 'impEmail'", TextInputLayout.class);
    target.impApellidos = Utils.findRequiredViewAsType(source, R.id.impApellidos, "field 'impApellidos'", TextInputLayout.class);
    target.impOldPass = Utils.findRequiredViewAsType(source, R.id.impOldPass, "field 'impOldPass'", TextInputLayout.class);
    target.impPass = Utils.findRequiredViewAsType(source, R.id.impPass, "field 'impPass'", TextInputLayout.class);
    target.impPass2 = Utils.findRequiredViewAsType(source, R.id.impPass2, "field 'impPass2'", TextInputLayout.class);
    target.impFnac = Utils.findRequiredViewAsType(source, R.id.impFnac, "field 'impFnac'", TextInputLayout.class);
    target.pbWaiting = Utils.findRequiredViewAsType(source, R.id.progressBarLogin, "field 'pbWaiting'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.ots_logup_btn, "field 'btnModificar' and method 'enviar'");
    target.btnModificar = Utils.castView(view, R.id.ots_logup_btn, "field 'btnModificar'", Button.class);
    view2131231021 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to Button because enviar takes the button as its parameter.
        target.enviar(Utils.<Button>castParam(p0, "doClick", 0, "enviar", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so a repeated unbind fails at the guard above.
    this.target = null;

    target.clSignUp = null;
    target.ivFoto = null;
    target.tvNombre = null;
    target.tvApellidos = null;
    target.tvEmail = null;
    target.tvOldPass = null;
    target.tvPass = null;
    target.tvPass2 = null;
    target.tvFnac = null;
    target.impNombre = null;
    target.impEmail = null;
    target.impApellidos = null;
    target.impOldPass = null;
    target.impPass = null;
    target.impPass2 = null;
    target.impFnac = null;
    target.pbWaiting = null;
    target.btnModificar = null;

    // Removing the listeners drops the anonymous classes' references to the activity, so the views
    // no longer keep it reachable.
    view2131230886.setOnClickListener(null);
    view2131230886 = null;
    view2131231139.setOnClickListener(null);
    view2131231139 = null;
    view2131231021.setOnClickListener(null);
    view2131231021 = null;
  }
}
