/*
 * A Robolectric shadow that stands in for the blur: forEach draws the input allocation's bitmap
 * onto the output's, so callers get their picture back unblurred.
 */
package testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/** The device's RenderScript blur, which the host lacks: hands the input's pixels on unblurred. */
@Implements(ScriptIntrinsicBlur.class)
public class HostBlur {
    @RealObject
    private ScriptIntrinsicBlur real;

    @Implementation
    protected void forEach(Allocation out) {
        Allocation in = ReflectionHelpers.getField(real, "mInput");
        // Drawn at the origin with no Paint, so an output of the same size gets an exact copy, and
        // a smaller one keeps only the top-left part.
        new Canvas(ReflectionHelpers.<Bitmap>getField(out, "mBitmap"))
                .drawBitmap(ReflectionHelpers.<Bitmap>getField(in, "mBitmap"), 0, 0, null);
    }
}
