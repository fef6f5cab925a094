/*
 * Connects a WallMenuItemHolder to the views of its tile layout and later disconnects it. bind
 * looks up nine views by resource id in the source, casts each one to the type of the holder field
 * and stores it there, then returns an InnerUnbinder that holds the same holder. Calling unbind on
 * that object once sets all nine fields back to null. The field list in bind and the one in the
 * unbinder must match, so adding a view to the holder means adding it to both.
 */
package se.valnovia.golf.adapters.viewHolders.wall;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import se.valnovia.golf.R;
import se.valnovia.golf.custom_views.Roboto_Black_Text_View;
import se.valnovia.golf.custom_views.Roboto_Bold_Text_View;
import se.valnovia.golf.custom_views.Roboto_Regular_Text_View;

public class WallMenuItemHolder$$ViewBinder<T extends WallMenuItemHolder> implements ViewBinder<T> {
  /**
   * The finder decides how a view is found in source. The quoted field name appears only in the
   * error raised when the id is missing or the view has another type, so a bad layout fails here
   * rather than later as a null field.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tile_show, "field 'mShowContainer'");
    target.mShowContainer = finder.<RelativeLayout>castView(view, R.id.tile_show, "field 'mShowContainer'");
    view = finder.findRequiredView(source, R.id.tile_show_icon_container, "field 'mIconContainer'");
    target.mIconContainer = finder.<FrameLayout>castView(view, R.id.tile_show_icon_container, "field 'mIconContainer'");
    view = finder.findRequiredView(source, R.id.tile_show_icon, "field 'mIconImageView'");
    target.mIconImageView = finder.<ImageView>castView(view, R.id.tile_show_icon, "field 'mIconImageView'");
    view = finder.findRequiredView(source, R.id.tile_show_content_title, "field 'mTitleTextView'");
    target.mTitleTextView = finder.<Roboto_Black_Text_View>castView(view, R.id.tile_show_content_title, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.tile_show_status, "field 'mMainStatusContainer'");
    target.mMainStatusContainer = finder.<LinearLayout>castView(view, R.id.tile_show_status, "field 'mMainStatusContainer'");
    view = finder.findRequiredView(source, R.id.golfcard_status_label, "field 'regularStatusLabel'");
    target.regularStatusLabel = finder.<Roboto_Regular_Text_View>castView(view, R.id.golfcard_status_label, "field 'regularStatusLabel'");
    view = finder.findRequiredView(source, R.id.golfcard_bold_status_label, "field 'boldStatusLabel'");
    target.boldStatusLabel = finder.<Roboto_Bold_Text_View>castView(view, R.id.golfcard_bold_status_label, "field 'boldStatusLabel'");
    view = finder.findRequiredView(source, R.id.golfcard_status_active_container, "field 'mActiveGolfcardStatus'");
    target.mActiveGolfcardStatus = finder.<LinearLayout>castView(view, R.id.golfcard_status_active_container, "field 'mActiveGolfcardStatus'");
    view = finder.findRequiredView(source, R.id.golfcard_status_inactive_container, "field 'mInactiveGolfcardStatus'");
    target.mInactiveGolfcardStatus = finder.<LinearLayout>castView(view, R.id.golfcard_status_inactive_container, "field 'mInactiveGolfcardStatus'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder that also clears their own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends WallMenuItemHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A null target marks an unbinder that was already used, so a second call fails instead of
      // silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mShowContainer = null;
      target.mIconContainer = null;
      target.mIconImageView = null;
      target.mTitleTextView = null;
      target.mMainStatusContainer = null;
      target.regularStatusLabel = null;
      target.boldStatusLabel = null;
      target.mActiveGolfcardStatus = null;
      target.mInactiveGolfcardStatus = null;
    }
  }
}
