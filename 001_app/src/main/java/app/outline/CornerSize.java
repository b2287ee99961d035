package app.outline;

import android.graphics.RectF;

/** A corner's size, fixed or measured against the bounds it is laid on. */
interface CornerSize {
    float getSize(RectF bounds);
}
