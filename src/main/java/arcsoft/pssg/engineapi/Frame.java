/*
 * Plain holder for an image's width, height, row stride and int pixel data.
 */
package arcsoft.pssg.engineapi;

public class Frame {
    public int width;
    public int height;
    public int stride;
    public int[] data;
}
