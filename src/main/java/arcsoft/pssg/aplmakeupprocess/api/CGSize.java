package arcsoft.pssg.aplmakeupprocess.api;

/**
 * Image size in pixels; two sizes are equal when width and height match.
 */
public class CGSize {
    public static final CGSize CGSizeZero = new CGSize(0, 0);

    public final int width;
    public final int height;

    public CGSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CGSize)) {
            return false;
        }
        CGSize size = (CGSize) o;
        return size.width == width && size.height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }
}
