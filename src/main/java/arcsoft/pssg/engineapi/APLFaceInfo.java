/*
 * Pairs one Face with a flag marking whether it is the current face.
 */
package arcsoft.pssg.engineapi;

public class APLFaceInfo {
    public Face face;
    public boolean bCurrentFace;
}
