/*
 * Animates a view's layout width and height from their sizes at construction to the given targets
 * by linearly interpolating both and requesting a new layout each frame.
 */
package com.minevel.utilities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    final int targetHeight;
    View view;
    final int startHeight;
    final int targetWidth;
    final int startWidth;

    public ResizeAnimation(View view, int targetWidth, int targetHeight) {
        this.view = view;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        // Start sizes are captured now, so a view not yet laid out starts from 0.
        this.startHeight = view.getHeight();
        this.startWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, start 100, target 300, interpolatedTime 0.5 gives 100 + 200 × 0.5 = 200;
        // the cast truncates.
        int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);

        view.getLayoutParams().width = newWidth;
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }


}
