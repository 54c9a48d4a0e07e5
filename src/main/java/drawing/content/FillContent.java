/*
 * Draws a shape with an animated color on top of the inherited stroke setup. The constructor gives
 * cap, join, miter limit, opacity, width and dash settings to the base class and registers a color
 * animation with the layer. Value callbacks can replace the color or add a color filter. draw puts
 * both into the shared paint before handing off to the base draw.
 */
package drawing.content;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import com.airbnb.lottie.LottieDrawable;

import animation.CallbackAnimation;
import animation.ColorAnimation;
import animation.ValueAnimation;
import layer.DrawableLayer;
import model.StrokeModel;
import property.AnimatedProperty;
import value.ValueCallback;

public class FillContent extends StrokeContentBase {
    private final DrawableLayer layer;
    private final String name;
    private final boolean hidden;

    private final ValueAnimation<Integer, Integer> colorAnimation;

    private ValueAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    public FillContent(LottieDrawable lottieDrawable, DrawableLayer layer, StrokeModel fill) {
        super(lottieDrawable, layer, fill.getCapType().toPaintCap(), fill.getJoinType().toPaintJoin(), fill.getMiterLimit(), fill.getOpacity(),
                fill.getWidth(), fill.getLineDashPattern(), fill.getDashOffset());
        this.layer = layer;
        name = fill.getName();
        hidden = fill.isHidden();

        colorAnimation = fill.getColor().createAnimation();
        // Both registrations are needed: the listener ties this content to color changes, and the
        // layer holds the animation alongside its others.
        colorAnimation.addUpdateListener(this);
        layer.addAnimation(colorAnimation);
    }

    @Override
    public <T> void addValueCallback(T property, ValueCallback<T> callback) {
        // The base class sees every property first; only COLOR and COLOR_FILTER get extra handling
        // here.
        super.addValueCallback(property, callback);
        if (property == AnimatedProperty.COLOR) {
            colorAnimation.setValueCallback((ValueCallback<Integer>) callback);
        } else if (property == AnimatedProperty.COLOR_FILTER) {
            // The previous filter animation is detached from the layer before it is replaced, so
            // only one filter animation is ever registered at a time.
            if (colorFilterAnimation != null) {
                layer.removeAnimation(colorFilterAnimation);
            }
            // After a null callback, draw stops setting a filter, but the paint keeps whatever
            // filter it was last given.
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new CallbackAnimation<>((ValueCallback<ColorFilter>) callback);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorFilterAnimation);
            }
        }
    }


    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // Hidden fills return before the base draw, so nothing of this content is painted.
        if (hidden) {
            return;
        }

        // Reads the color as a primitive int through the ColorAnimation cast; any other animation
        // type here would throw ClassCastException.
        paint.setColor(((ColorAnimation) colorAnimation).getIntValue());

        if (colorFilterAnimation != null) {
            paint.setColorFilter(colorFilterAnimation.getValue());
        }
        super.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public String getName() {
        return name;
    }

}
