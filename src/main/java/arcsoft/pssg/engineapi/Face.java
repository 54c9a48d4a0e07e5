/*
 * Plain holder for one detected face's bounding rectangle and orientation code.
 */
package arcsoft.pssg.engineapi;

import android.graphics.Rect;

public class Face {
    public Rect rect;
    public int orientation;
}
