package app.outline;

import android.graphics.RectF;

/**
 * Four corners, each with a size and a treatment, in the order top-left, top-right,
 * bottom-left, bottom-right (start and end of the top and bottom edges). cornerSize is the
 * top-left size, the one a plain round rect uses for all four.
 */
class CornerShape {
    CornerSize cornerSize;
    private CornerSize[] sizes;
    private CornerTreatment[] treatments;

    /** True when a round rect draws it: all corners rounded, all of one size on these bounds. */
    boolean isRectShape(RectF bounds) {
        float size = cornerSize.getSize(bounds);
        for (int i = 0; i < 4; i++) {
            if (!(treatments[i] instanceof RoundCornerTreatment) || sizes[i].getSize(bounds) != size) {
                return false;
            }
        }
        return true;
    }

    CornerSize topEdgeStart() { return sizes[0]; }

    CornerSize topEdgeEnd() { return sizes[1]; }

    CornerSize bottomEdgeStart() { return sizes[2]; }

    CornerSize bottomEdgeEnd() { return sizes[3]; }

    CornerTreatment topLeft() { return treatments[0]; }

    CornerTreatment topRight() { return treatments[1]; }

    CornerTreatment bottomLeft() { return treatments[2]; }

    CornerTreatment bottomRight() { return treatments[3]; }
}
