/*
 * Binds four view fields of an InlineSliderFragment by id and returns an unbinder that nulls them
 * again. bind must run on the inflated page layout before the fragment touches these fields, and
 * the unbinder can be used once.
 */
package se.valnovia.golf.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import se.valnovia.golf.R;

public class InlineSliderFragment$$ViewBinder<T extends InlineSliderFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // A missing id or a wrong view type makes the lookup throw, naming the field in the message.
    target.mVideoContainer = finder.castView((View) finder.findRequiredView(source, R.id.tile_video_playback_container, "field 'mVideoContainer'"), R.id.tile_video_playback_container, "field 'mVideoContainer'");
    target.mMediaImage = finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'mMediaImage'"), R.id.image, "field 'mMediaImage'");
    // Unlike the full-screen page, the details container here is R.id.activity_details.
    target.mDetailsContainer = finder.castView((View) finder.findRequiredView(source, R.id.activity_details, "field 'mDetailsContainer'"), R.id.activity_details, "field 'mDetailsContainer'");
    target.mPlayButton = finder.castView((View) finder.findRequiredView(source, R.id.play_button, "field 'mPlayButton'"), R.id.play_button, "field 'mPlayButton'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends InlineSliderFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws because the first one cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the four fields set in bind.
     */
    protected void unbind(T target) {
      target.mVideoContainer = null;
      target.mMediaImage = null;
      target.mDetailsContainer = null;
      target.mPlayButton = null;
    }
  }
}
