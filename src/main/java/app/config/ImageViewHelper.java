/*
 * Sets a RawImage on a GLImageView; a null image makes it pass back the view's own current
 * RawImageObj() instead.
 */
package app.config;

import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

public class ImageViewHelper {
    public static void setImage(GLImageView imageView, RawImage image) {
        imageView.animSetImageObj(image == null ? imageView.RawImageObj() : image, null, new Rect(0, 0, 0, 0));
    }
}
