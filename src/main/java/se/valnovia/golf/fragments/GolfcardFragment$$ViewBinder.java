/*
 * Binds the eight golf card view fields of a GolfcardFragment to views found by id in its layout.
 * It returns an unbinder that sets them back to null. The fragment's bindValues writes to these
 * fields, so bind has to come first. The unbinder works once and throws on a second unbind.
 */
package se.valnovia.golf.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import se.valnovia.golf.R;
import se.valnovia.golf.custom_views.Roboto_Bold_Text_View;
import se.valnovia.golf.custom_views.Roboto_Regular_Text_View;

public class GolfcardFragment$$ViewBinder<T extends GolfcardFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // If an id is missing or its view is not of the field's type, the lookup throws, and the
    // quoted field name appears in the message.
    target.mActiveCard = finder.castView((View) finder.findRequiredView(source, R.id.active_card, "field 'mActiveCard'"), R.id.active_card, "field 'mActiveCard'");
    target.mInactiveCard = finder.castView((View) finder.findRequiredView(source, R.id.inactive_card, "field 'mInactiveCard'"), R.id.inactive_card, "field 'mInactiveCard'");
    // Both the active and the inactive containers are bound here. Which one becomes visible is
    // decided later by the fragment.
    target.mGolfcardStatusActiveContainer = finder.castView((View) finder.findRequiredView(source, R.id.golfcard_status_active_container, "field 'mGolfcardStatusActiveContainer'"), R.id.golfcard_status_active_container, "field 'mGolfcardStatusActiveContainer'");
    target.mGolfcardStatusInactiveContainer = finder.castView((View) finder.findRequiredView(source, R.id.golfcard_status_inactive_container, "field 'mGolfcardStatusInactiveContainer'"), R.id.golfcard_status_inactive_container, "field 'mGolfcardStatusInactiveContainer'");
    target.mStatusText = finder.castView((View) finder.findRequiredView(source, R.id.golfcard_fragment_status_text, "field 'mStatusText'"), R.id.golfcard_fragment_status_text, "field 'mStatusText'");
    target.mCustomerNumber = finder.castView((View) finder.findRequiredView(source, R.id.golfcard_fragment_customer_number, "field 'mCustomerNumber'"), R.id.golfcard_fragment_customer_number, "field 'mCustomerNumber'");
    target.mButton = finder.castView((View) finder.findRequiredView(source, R.id.golfcard_fragment_button, "field 'mButton'"), R.id.golfcard_fragment_button, "field 'mButton'");
    target.mCustomerNumberContainer = finder.castView((View) finder.findRequiredView(source, R.id.golfcard_fragment_customer_number_container, "field 'mCustomerNumberContainer'"), R.id.golfcard_fragment_customer_number_container, "field 'mCustomerNumberContainer'");
    return unbinder;
  }

  /**
   * Protected so that a binder for a subclass can return an unbinder that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends GolfcardFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is null only after a completed unbind, so this guards against clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the same eight fields that bind assigned, so the fragment stops referencing those
     * views.
     */
    protected void unbind(T target) {
      target.mActiveCard = null;
      target.mInactiveCard = null;
      target.mGolfcardStatusActiveContainer = null;
      target.mGolfcardStatusInactiveContainer = null;
      target.mStatusText = null;
      target.mCustomerNumber = null;
      target.mButton = null;
      target.mCustomerNumberContainer = null;
    }
  }
}
