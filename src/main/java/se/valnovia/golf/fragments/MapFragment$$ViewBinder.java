/*
 * Connects a MapFragment to its inflated layout. bind looks up each required view by resource id,
 * casts it to the target's field type and stores it. It then gives the six region buttons click
 * listeners that call the matching clickedX method on the target. It returns an InnerUnbinder that
 * keeps the target and the button views; its unbind nulls every field bind set and removes the six
 * listeners. bind must run before any of the target's view fields are used, and each binding can
 * be unbound only once.
 */
package se.valnovia.golf.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.skyfishjy.library.RippleBackground;

import se.valnovia.golf.R;

/**
 * Typed on T extends MapFragment, so the same lookups also serve a subclass of the fragment as
 * target.
 */
public class MapFragment$$ViewBinder<T extends MapFragment> implements ViewBinder<T> {
  /**
   * source is the root view being searched; the unbinder is created first so each button view can
   * be stored on it as soon as its listener is attached.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws instead of returning null when the id is absent, and castView throws
    // if the view has another type; the quoted description names the field in that error, so a
    // layout change fails here rather than later with a NullPointerException.
    view = finder.findRequiredView(source, R.id.main_map_container, "field 'mMainMapContainer'");
    target.mMainMapContainer = finder.castView(view, R.id.main_map_container, "field 'mMainMapContainer'");
    view = finder.findRequiredView(source, R.id.map_center_image, "field 'mCenterImage'");
    target.mCenterImage = finder.castView(view, R.id.map_center_image, "field 'mCenterImage'");
    // Each region gets three views in the same order: ripple container, line, dot; the fragment's
    // clickedX and initMapColors methods use all three without null checks.
    view = finder.findRequiredView(source, R.id.map_ripple_container_norra, "field 'mRippleBackgroundNorra'");
    target.mRippleBackgroundNorra = finder.castView(view, R.id.map_ripple_container_norra, "field 'mRippleBackgroundNorra'");
    view = finder.findRequiredView(source, R.id.map_line_norra, "field 'mMapLineNorra'");
    target.mMapLineNorra = finder.castView(view, R.id.map_line_norra, "field 'mMapLineNorra'");
    view = finder.findRequiredView(source, R.id.map_dot_norra, "field 'mMapDotNorra'");
    target.mMapDotNorra = finder.castView(view, R.id.map_dot_norra, "field 'mMapDotNorra'");
    view = finder.findRequiredView(source, R.id.map_ripple_container_stockholm, "field 'mRippleBackgroundStockholm'");
    target.mRippleBackgroundStockholm = finder.castView(view, R.id.map_ripple_container_stockholm, "field 'mRippleBackgroundStockholm'");
    view = finder.findRequiredView(source, R.id.map_line_stockholm, "field 'mMapLineStockholm'");
    target.mMapLineStockholm = finder.castView(view, R.id.map_line_stockholm, "field 'mMapLineStockholm'");
    view = finder.findRequiredView(source, R.id.map_dot_stockholm, "field 'mMapDotStockholm'");
    target.mMapDotStockholm = finder.castView(view, R.id.map_dot_stockholm, "field 'mMapDotStockholm'");
    view = finder.findRequiredView(source, R.id.map_ripple_container_ostra, "field 'mRippleBackgroundOstra'");
    target.mRippleBackgroundOstra = finder.castView(view, R.id.map_ripple_container_ostra, "field 'mRippleBackgroundOstra'");
    view = finder.findRequiredView(source, R.id.map_line_ostra, "field 'mMapLineOstra'");
    target.mMapLineOstra = finder.castView(view, R.id.map_line_ostra, "field 'mMapLineOstra'");
    view = finder.findRequiredView(source, R.id.map_dot_ostra, "field 'mMapDotOstra'");
    target.mMapDotOstra = finder.castView(view, R.id.map_dot_ostra, "field 'mMapDotOstra'");
    view = finder.findRequiredView(source, R.id.map_ripple_container_sodra, "field 'mRippleBackgroundSodra'");
    target.mRippleBackgroundSodra = finder.castView(view, R.id.map_ripple_container_sodra, "field 'mRippleBackgroundSodra'");
    view = finder.findRequiredView(source, R.id.map_line_sodra, "field 'mMapLineSodra'");
    target.mMapLineSodra = finder.castView(view, R.id.map_line_sodra, "field 'mMapLineSodra'");
    view = finder.findRequiredView(source, R.id.map_dot_sodra, "field 'mMapDotSodra'");
    target.mMapDotSodra = finder.castView(view, R.id.map_dot_sodra, "field 'mMapDotSodra'");
    view = finder.findRequiredView(source, R.id.map_ripple_container_vastra, "field 'mRippleBackgroundVastra'");
    target.mRippleBackgroundVastra = finder.castView(view, R.id.map_ripple_container_vastra, "field 'mRippleBackgroundVastra'");
    view = finder.findRequiredView(source, R.id.map_line_vastra, "field 'mMapLineVastra'");
    target.mMapLineVastra = finder.castView(view, R.id.map_line_vastra, "field 'mMapLineVastra'");
    view = finder.findRequiredView(source, R.id.map_dot_vastra, "field 'mMapDotVastra'");
    target.mMapDotVastra = finder.castView(view, R.id.map_dot_vastra, "field 'mMapDotVastra'");
    view = finder.findRequiredView(source, R.id.map_ripple_container_mellersta, "field 'mRippleBackgroundMellersta'");
    target.mRippleBackgroundMellersta = finder.castView(view, R.id.map_ripple_container_mellersta, "field 'mRippleBackgroundMellersta'");
    view = finder.findRequiredView(source, R.id.map_line_mellersta, "field 'mMapLineMellersta'");
    target.mMapLineMellersta = finder.castView(view, R.id.map_line_mellersta, "field 'mMapLineMellersta'");
    view = finder.findRequiredView(source, R.id.map_dot_mellersta, "field 'mMapDotMellersta'");
    target.mMapDotMellersta = finder.castView(view, R.id.map_dot_mellersta, "field 'mMapDotMellersta'");
    // Button views are not stored on the fragment; they live on the unbinder, which needs them to
    // clear their listeners in unbind.
    view = finder.findRequiredView(source, R.id.map_button_norra, "method 'clickedNorra'");
    unbinder.mMapButtonNorra = view;
    // The debouncing listener disables itself on a click and re-enables through a posted runnable,
    // so a burst of clicks before that reaches clickedNorra once instead of starting several
    // delayed navigations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.clickedNorra(view);
      }
    });
    view = finder.findRequiredView(source, R.id.map_button_stockholm, "method 'clickedStockholm'");
    unbinder.mMapButtonStockholm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.clickedStockholm(view);
      }
    });
    view = finder.findRequiredView(source, R.id.map_button_ostra, "method 'clickedOstra'");
    unbinder.mMapButtonOstra = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.clickedOstra(view);
      }
    });
    view = finder.findRequiredView(source, R.id.map_button_sodra, "method 'clickedSodra'");
    unbinder.mMapButtonSodra = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.clickedSodra(view);
      }
    });
    view = finder.findRequiredView(source, R.id.map_button_vastra, "method 'clickedVastra'");
    unbinder.mMapButtonVastra = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.clickedVastra(view);
      }
    });
    view = finder.findRequiredView(source, R.id.map_button_mellersta, "method 'clickedMellersta'");
    unbinder.mMapButtonMellersta = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.clickedMellersta(view);
      }
    });
    // The returned unbinder is the only handle for clearing these bindings and listeners.
    return unbinder;
  }

  /**
   * A subclass binder can override this to return an InnerUnbinder subclass whose unbind(T) also
   * clears its extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound target plus the six button views; a null target marks the binding as already
   * cleared.
   */
  protected static class InnerUnbinder<T extends MapFragment> implements Unbinder {
    private T target;
    View mMapButtonNorra;

    View mMapButtonStockholm;

    View mMapButtonOstra;

    View mMapButtonSodra;

    View mMapButtonVastra;

    View mMapButtonMellersta;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so the single-use check cannot be skipped: a second call finds target null and throws.
     * target is nulled only after unbind(target) returns, so if clearing throws, the binding still
     * counts as live.
     */
    @Override public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Nulls the fragment's view fields so it stops referencing the old view hierarchy; afterwards
     * clickedX or initMapColors would hit null fields until bind runs again.
     */
    protected void unbind(T target) {
      target.mMainMapContainer = null;
      target.mCenterImage = null;
      target.mRippleBackgroundNorra = null;
      target.mMapLineNorra = null;
      target.mMapDotNorra = null;
      target.mRippleBackgroundStockholm = null;
      target.mMapLineStockholm = null;
      target.mMapDotStockholm = null;
      target.mRippleBackgroundOstra = null;
      target.mMapLineOstra = null;
      target.mMapDotOstra = null;
      target.mRippleBackgroundSodra = null;
      target.mMapLineSodra = null;
      target.mMapDotSodra = null;
      target.mRippleBackgroundVastra = null;
      target.mMapLineVastra = null;
      target.mMapDotVastra = null;
      target.mRippleBackgroundMellersta = null;
      target.mMapLineMellersta = null;
      target.mMapDotMellersta = null;

      // Removing each listener drops the anonymous listener that captures target, so the buttons
      // no longer reach the fragment.
      mMapButtonNorra.setOnClickListener(null);

      mMapButtonStockholm.setOnClickListener(null);

      mMapButtonOstra.setOnClickListener(null);

      mMapButtonSodra.setOnClickListener(null);

      mMapButtonVastra.setOnClickListener(null);

      mMapButtonMellersta.setOnClickListener(null);
    }
  }
}
