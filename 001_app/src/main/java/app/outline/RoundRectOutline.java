/*
 * Gives a view a ViewOutlineProvider that draws a rounded rectangle from bounds and cornerRadius.
 * shape, bounds, roundCorners and forceClip come from OutlineBase. updateOutline must run after
 * shape or bounds change. It recomputes the radius and checks whether the shape is a round rect or
 * can become one by growing bounds on one side. If neither holds, or forceClip is set, it turns
 * outline clipping off and only invalidates.
 */
package app.outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Round rect outline wrapper. Clips the view to a round rect outline when the shape allows it,
 * otherwise falls back to invalidating the view.
 */
class RoundRectOutline extends OutlineBase {
    /**
     * True when the last updateOutline found a round rect the outline can express.
     */
    private boolean outlineApplied = false;
    private float cornerRadius = 0.0F;

    /** Create and immediately apply the round rect outline to the view. */
    RoundRectOutline( View view) {
        applyOutline( view);
    }

    /**
     * The corner size measured against bounds, or 0 when shape or bounds is missing.
     */
    private float computeRadius() {
        if (shape == null || bounds == null) {
            return 0.0F;
        } else {
            return shape.cornerSize.getSize(bounds);
        }
    }

    /** Attach the round rect outline to the given View. */
    private void applyOutline( View view) {

        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Leaves the outline untouched when there is no shape or the bounds are empty.
                if (shape == null || bounds.isEmpty()) return;
                outline.setRoundRect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom, cornerRadius);
            }
        });
    }

    private boolean isRoundRect() {return !bounds.isEmpty() && shape != null && shape.isRectShape(bounds);}

    /** Grows the bounds past the square side so that only the rounded corners stay inside the view. */
    private boolean applyInsetRect() {
        if (!bounds.isEmpty() && shape != null && roundCorners && !shape.isRectShape(bounds) && allCornersRounded(shape)) {
            float topLeft = shape.topEdgeStart().getSize(bounds);
            float topRight = shape.topEdgeEnd().getSize(bounds);
            float bottomLeft = shape.bottomEdgeStart().getSize(bounds);
            float bottomRight = shape.bottomEdgeEnd().getSize(bounds);
            // When one side's two corners are 0 and the other two are equal, bounds grow by that
            // radius on the square side, and bounds change in place. Example: left corners 0 and
            // right corners 12 move the left edge 12 further left, so only the right rounding
            // stays visible inside the view.
            if (topLeft == 0.0F && bottomLeft == 0.0F && topRight == bottomRight) {
                bounds.set(bounds.left - topRight, bounds.top, bounds.right, bounds.bottom);
                cornerRadius = topRight;
                return true;
            } else if (topLeft == 0.0F && topRight == 0.0F && bottomLeft == bottomRight) {
                bounds.set(bounds.left, bounds.top - bottomLeft, bounds.right, bounds.bottom);
                cornerRadius = bottomLeft;
                return true;
            } else if (topRight == 0.0F && bottomRight == 0.0F && topLeft == bottomLeft) {
                bounds.set(bounds.left, bounds.top, bounds.right + topLeft, bounds.bottom);
                cornerRadius = topLeft;
                return true;
            } else if (bottomLeft == 0.0F && bottomRight == 0.0F && topLeft == topRight) {
                bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom + topLeft);
                cornerRadius = topLeft;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private static boolean allCornersRounded(CornerShape shape) {
        return shape.topLeft() instanceof RoundCornerTreatment
                && shape.topRight() instanceof RoundCornerTreatment
                && shape.bottomLeft() instanceof RoundCornerTreatment
                && shape.bottomRight() instanceof RoundCornerTreatment;
    }

    @Override
    void updateOutline( View view) {
        // The radius is set before the checks; applyInsetRect may then replace it with the corner
        // size of the rounded pair.
        cornerRadius = computeRadius();
        // isRoundRect is tried first; applyInsetRect, which changes bounds, runs only when that
        // fails.
        outlineApplied = isRoundRect() || applyInsetRect();

        // Clipping to the outline is enabled only when a usable round rect was found and forceClip
        // is off.
        view.setClipToOutline(!isFallbackMode());
        if (isFallbackMode()) {
            view.invalidate();
        } else {
            view.invalidateOutline();
        }
    }

    @Override
    boolean isFallbackMode() {
        return !outlineApplied || forceClip;
    }
}
