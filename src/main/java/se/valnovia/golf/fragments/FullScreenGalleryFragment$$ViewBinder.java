/*
 * Binds the six view fields of a FullScreenGalleryFragment to views found by id in its inflated
 * layout. It returns an unbinder that later sets the same fields back to null. bind must run on
 * the layout before the fragment uses these fields. The unbinder works once, and a second unbind
 * throws.
 */
package se.valnovia.golf.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import se.valnovia.golf.R;
import se.valnovia.golf.custom_views.Roboto_Regular_Text_View;

public class FullScreenGalleryFragment$$ViewBinder<T extends FullScreenGalleryFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // Each lookup throws if the id is missing from the layout or its view cannot be cast to the
    // field's type. The quoted field description only feeds that error message.
    target.mVideoContainer = finder.castView((View) finder.findRequiredView(source, R.id.tile_video_playback_container, "field 'mVideoContainer'"), R.id.tile_video_playback_container, "field 'mVideoContainer'");
    target.mMediaImage = finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'mMediaImage'"), R.id.image, "field 'mMediaImage'");
    target.mDetailsContainer = finder.castView((View) finder.findRequiredView(source, R.id.activity_details_image_gallery, "field 'mDetailsContainer'"), R.id.activity_details_image_gallery, "field 'mDetailsContainer'");
    target.mPlayButton = finder.castView((View) finder.findRequiredView(source, R.id.play_button, "field 'mPlayButton'"), R.id.play_button, "field 'mPlayButton'");
    target.mMediaPositioning = finder.castView((View) finder.findRequiredView(source, R.id.activity_details_image_gallery_position, "field 'mMediaPositioning'"), R.id.activity_details_image_gallery_position, "field 'mMediaPositioning'");
    target.mMediaTitle = finder.castView((View) finder.findRequiredView(source, R.id.activity_details_image_gallery_title, "field 'mMediaTitle'"), R.id.activity_details_image_gallery_title, "field 'mMediaTitle'");
    return unbinder;
  }

  /**
   * Protected so that a binder for a subclass can return an unbinder that also clears that
   * subclass's fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FullScreenGalleryFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is null only after a completed unbind, so a repeated call is caught here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every field that bind assigned, so the fragment keeps no references to the unbound
     * views.
     */
    protected void unbind(T target) {
      target.mVideoContainer = null;
      target.mMediaImage = null;
      target.mDetailsContainer = null;
      target.mPlayButton = null;
      target.mMediaPositioning = null;
      target.mMediaTitle = null;
    }
  }
}
