/*
 * Names four rotation steps, ordinals 0 through 3 in listed order.
 */
package app.gl;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;
}
