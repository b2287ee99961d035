package app.outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Path-based outline wrapper.
 */
class PathOutline extends OutlineBase {

    /** Create and immediately apply the path outline to the view. */
    PathOutline( View view) {
        applyPathOutline( view);
    }

    /** Attach the path-based outline to the given View. */
    private void applyPathOutline( View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline( View view,  Outline outline) {
                // An empty path leaves the outline untouched.
                if (path.isEmpty()) return;
                outline.setPath(path);
            }
        });
    }

    @Override
    void updateOutline( View view) {
        view.setClipToOutline(!isFallbackMode());
        if (isFallbackMode()) {
            view.invalidate();
        } else {
            view.invalidateOutline();
        }
    }

    @Override
    boolean isFallbackMode() {
        // There is no shape check here, unlike RoundRectOutline; only forceClip turns outline
        // clipping off.
        return forceClip;
    }
}
