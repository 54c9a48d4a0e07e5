/*
 * Declares callbacks for reading and swapping the current result image, reaching the raw image
 * recycler, and returning images for reuse.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;

public interface MakeupImgRecyclerDelegate {
    RawImage getCurResultImage();
    RecycleRawImgMgr getImgRecyclerProvider();
    void swapResultImage(RawImage rawImage);
    RawImage getPerfectResult(RawImage rawImage);
    void recycleImage(RawImage image);
}
