/*
 * Binds seven view fields of a LoginRegisterActivity to the views with the matching resource ids,
 * and returns an unbinder that clears them again. bind looks up each view in the source, casts it
 * to the field's type and stores it on the target. The returned InnerUnbinder holds the target
 * until unbind sets every bound field to null and drops its own reference. createUnbinder is the
 * point where a subclass can supply its own unbinder.
 */
package se.valnovia.golf.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import se.valnovia.golf.R;
import se.valnovia.golf.custom_views.Roboto_Bold_Text_View;
import se.valnovia.golf.custom_views.Roboto_Regular_Edit_Text;

public class LoginRegisterActivity$$ViewBinder<T extends LoginRegisterActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made before any lookup, but it is only returned once all seven views are
    // found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted field
    // description goes into its error message.
    view = finder.findRequiredView(source, R.id.activity_login_register_skip_login_container, "field 'mSkipLoginContainer'");
    // This field is declared as a plain View, so no cast is needed.
    target.mSkipLoginContainer = view;
    view = finder.findRequiredView(source, R.id.sappa_sub_provider, "field 'mSappaLoginProviderDropdown'");
    // castView checks the view against the field's type and reports the id and field description
    // if it does not match.
    target.mSappaLoginProviderDropdown = (Spinner) finder.castView(view, R.id.sappa_sub_provider, "field 'mSappaLoginProviderDropdown'");
    view = finder.findRequiredView(source, R.id.sappa_spinner_container, "field 'mSappaSpinnerContainer'");
    target.mSappaSpinnerContainer = (RelativeLayout) finder.castView(view, R.id.sappa_spinner_container, "field 'mSappaSpinnerContainer'");
    view = finder.findRequiredView(source, R.id.login_provider, "field 'mLoginProviderDropdown'");
    target.mLoginProviderDropdown = (Spinner) finder.castView(view, R.id.login_provider, "field 'mLoginProviderDropdown'");
    view = finder.findRequiredView(source, R.id.activity_register_register_button, "field 'mRegisterButton'");
    target.mRegisterButton = (Roboto_Bold_Text_View) finder.castView(view, R.id.activity_register_register_button, "field 'mRegisterButton'");
    view = finder.findRequiredView(source, R.id.client_number, "field 'mClientNumber'");
    target.mClientNumber = (Roboto_Regular_Edit_Text) finder.castView(view, R.id.client_number, "field 'mClientNumber'");
    view = finder.findRequiredView(source, R.id.postcode, "field 'mPostcode'");
    target.mPostcode = (Roboto_Regular_Edit_Text) finder.castView(view, R.id.postcode, "field 'mPostcode'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends LoginRegisterActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null after the first call, so a second unbind throws instead of clearing
      // twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Protected so that a subclass can clear further fields, but it should keep nulling these
     * seven.
     */
    protected void unbind(T target) {
      target.mSkipLoginContainer = null;
      target.mSappaLoginProviderDropdown = null;
      target.mSappaSpinnerContainer = null;
      target.mLoginProviderDropdown = null;
      target.mRegisterButton = null;
      target.mClientNumber = null;
      target.mPostcode = null;
    }
  }
}
