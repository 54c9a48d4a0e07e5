/*
 * Supplies a path built from an animated shape and caches it until something changes. Value
 * changes from the shape animation, or from trim paths registered in setContents, mark the cache
 * invalid and ask the drawable to redraw. The next getPath call then rebuilds the path and applies
 * the collected simultaneous trims to it.
 */
package drawing.content;

import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;

import java.util.List;

import animation.ValueAnimation;
import layer.DrawableLayer;
import model.ShapePathModel;
import model.TrimPathModel;

public class PathContent implements PathSource, ValueAnimation.Listener {
    private final Path path = new Path();

    private final LottieDrawable lottieDrawable;
    private final ValueAnimation<?, Path> pathAnimation;
    private final String name;
    private final boolean hidden;

    /**
     * False means the next getPath call must rebuild; it starts false, so the first call always
     * builds.
     */
    private boolean pathValid;

    private final CompoundTrimPath trimPaths = new CompoundTrimPath();

    public PathContent(LottieDrawable lottieDrawable, DrawableLayer layer, ShapePathModel shapePath) {
        name = shapePath.getName();
        hidden = shapePath.isHidden();
        this.lottieDrawable = lottieDrawable;
        pathAnimation = shapePath.getShapePath().createAnimation();
        layer.addAnimation(pathAnimation);
        pathAnimation.addUpdateListener(this);
    }

    /**
     * 使PathContent无效，从而强制它从pathAnimation重新生成路径
     */
    private void invalidate() {
        pathValid = false;
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void onValueChanged() {
        invalidate();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Only contents before this one are scanned, and each call appends matching trim paths and
        // listeners without removing earlier ones.
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = contentsBefore.get(i);
            if (content instanceof TrimPathContent) {
                TrimPathContent trimPath = (TrimPathContent) content;
                if (trimPath.getMode() == TrimPathModel.Type.SIMULTANEOUSLY) {
                    trimPaths.addTrimPath(trimPath);
                    // Listening to the trim path makes a trim change invalidate this cached path
                    // as well.
                    trimPath.addListener(this);
                }
            }
        }
    }

    @Override
    public Path getPath() {
        if (pathValid) {
            return path;
        }

        path.reset();

        // A hidden shape caches an empty path and skips the animation entirely.
        if (hidden) {
            pathValid = true;
            return path;
        }

        Path path = pathAnimation.getValue();
        // With no animated value, the empty path is returned but pathValid stays false, so the
        // next call tries again.
        if (path == null) {
            return this.path;
        }
        this.path.set(path);
        // Even-odd fill is set after the copy, replacing whatever fill type the animated path
        // carried.
        this.path.setFillType(Path.FillType.EVEN_ODD);
        trimPaths.apply(this.path);

        pathValid = true;
        return this.path;
    }
}
