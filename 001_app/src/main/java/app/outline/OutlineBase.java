package app.outline;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * What the outline wrappers share: the shape and the bounds it is laid on, the path for path
 * outlines, and the switches that turn outline clipping off.
 */
abstract class OutlineBase {
    final Path path = new Path();
    final RectF bounds = new RectF();
    CornerShape shape;
    boolean forceClip;
    boolean roundCorners = true;

    abstract void updateOutline(View view);

    abstract boolean isFallbackMode();
}
