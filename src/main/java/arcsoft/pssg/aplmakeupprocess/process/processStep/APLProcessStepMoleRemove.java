/*
 * Removes moles by passing a filled circular mask for each marked point to a mole-removal engine,
 * on every face whose MoleRemove item is valid. processResultImageModel resets the per-call state
 * and creates the engine lazily on the first face that needs it. For each point it clips the
 * square around the radius to the image bounds, gets a mask from loadMoleRemoveMaskWith, and has
 * the engine process the output image inside that rectangle. The engine is destroyed and the image
 * fields are cleared at the end of each call, and the same input/output chaining used by the other
 * steps carries results from face to face.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLMoleRemoveEngine;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLDiskDataCache;
import arcsoft.pssg.aplmakeupprocess.cache.APLMoleRemoveMaskDiskCache;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMoleRemoveItem;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;

public class APLProcessStepMoleRemove extends APLProcessStep {

    private APLMoleRemoveEngine m_moleRemoveEngine;
    /**
     * Kept across calls and reset with set() each time, so no Rect is allocated per point.
     */
    private Rect m_imgRect;
    private Rect m_maskRect;

    private RawImage outputImageModel;
    private RawImage inputImageModel;
    private boolean resultImageProcessed;
    private boolean success;

    private APLProcessStepMoleRemove() {
    }

    /**
     * Draws an antialiased white filled circle of radius size on a transparent ALPHA_8 bitmap the
     * size of bound, with its centre moved into bound's coordinates. Example: pt (100,80) and size
     * 10 with bound (90,70)-(110,90) give a 20x20 mask with the circle centred at (10,10). The
     * bitmap is recycled after conversion to a RawImage.
     */
    private static RawImage createMoleRemoveMask( Point pt, int size, Rect bound ) {
        Bitmap bitmap = Bitmap.createBitmap( bound.width(), bound.height(), Bitmap.Config.ALPHA_8 );
        if ( null == bitmap ) {
            return null;
        }
        Canvas canvas = new Canvas( bitmap );
        canvas.drawColor( Color.TRANSPARENT );
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor( Color.WHITE );
        canvas.drawCircle( pt.x - bound.left, pt.y - bound.top, size, paint );
        // Detaches the bitmap from the canvas before it is converted and recycled.
        canvas.setBitmap( null );
        RawImage image = RawImage.createBy( bitmap );
        bitmap.recycle();
        return image;
    }

    public static APLProcessStepMoleRemove createWith( APLProcessParamInfo paramInfo, APLMakeupProcessEngineProvider
            engineProvider, RecycleRawImgMgr recycleRawImgMgr ) {
        APLProcessStepMoleRemove step = new APLProcessStepMoleRemove();
        step.baseInitWith( paramInfo, engineProvider, recycleRawImgMgr, "MoleRemove" );
        return step;
    }

    private RawImage loadMoleRemoveMaskWith( Point pt, int size, Rect bound ) {
        // Only an unclipped square (width equals height equals 2*size) depends on size alone, so
        // only then is the mask cached under the size key. Example: size 10 at x=5 is clipped to
        // width 15, so needCached is false and the mask is drawn fresh.
        boolean needCached = size * 2 == bound.width() && bound.width() == bound.height();
        APLDiskDataCache diskDataCache = APLMoleRemoveMaskDiskCache.sharedInstance();
        String key = DataStyleParser.ENStrFormat( "%d", size );
        RawImage moleRemoveMask = needCached ? (RawImage)diskDataCache.getCacheObject( key ) : null;
        if ( null == moleRemoveMask ) {
            moleRemoveMask = createMoleRemoveMask( pt, size, bound );
        }
        // The mask is added under the key even when it was just read from the cache.
        if ( needCached ) {
            diskDataCache.addCacheObject( moleRemoveMask, key );
        }
        return moleRemoveMask;
    }

    @Override
    public boolean processResultImageModel( final PSResultImageModel psRsltImg, final RawImage inputImgModel ) {
        success = true;
        if ( m_imgRect == null ) {
            m_imgRect = new Rect();
        }
        // Recomputed on every call because the input image size can change between calls.
        m_imgRect.set( 0, 0, inputImgModel.imageWidth(), inputImgModel.imageHeight() );
        if ( m_maskRect == null ) {
            m_maskRect = new Rect();
        }
        // Cleared so that an engine is created only when some face has a valid item.
        m_moleRemoveEngine = null;
        outputImageModel = psRsltImg.imgData;
        inputImageModel = inputImgModel;
        resultImageProcessed = false;

        enumerateMakeupedFace( new EnumMakeupedFaceCallback() {
            @Override
            public void callback( APLProcessFaceParamInfo processFaceParamInfo, int faceIdx, EnumParamPass enumParamPass ) {
                APLMakeupMoleRemoveItem moleRemoveItem = ( APLMakeupMoleRemoveItem ) processFaceParamInfo.faceMakeupInfo().getMakeupItemByItemType(
                        APLMakeupItemType.APLMakeupItemType_MoleRemove );
                if ( moleRemoveItem != null && moleRemoveItem.isValidParam() ) {
                    if ( m_moleRemoveEngine == null ) {
                        m_moleRemoveEngine = new APLMoleRemoveEngine();
                    }
                    // The engine works on outputImageModel, so a buffer is created from the input
                    // only when the caller supplied none.
                    if ( outputImageModel == null ) {
                        outputImageModel = createRawImgBy( inputImageModel );
                    }
                    for ( APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo itemInfo: moleRemoveItem.itemInfos() ) {
                        Point pt = itemInfo.getPoint();
                        int size = itemInfo.getRadius();
                        m_maskRect.set( pt.x - size, pt.y - size, pt.x + size, pt.y + size );
                        // intersect clips the mask rect to the image and returns false when they
                        // do not overlap, so points entirely outside the image are skipped, and
                        // the width/height checks skip empty results.
                        if ( m_maskRect.intersect( m_imgRect ) && m_maskRect.width() > 0 && m_maskRect.height() > 0 ) {
                            RawImage moleRemoveMask = loadMoleRemoveMaskWith( pt, size, m_maskRect );
                            if ( moleRemoveMask != null ) {
                                 m_moleRemoveEngine.processData( outputImageModel, m_maskRect, moleRemoveMask );
                            }
                        }
                    }
                    // The previous input goes to saveRawImage only when it is a different object
                    // from the output; then the output becomes the input for the next face.
                    if ( inputImageModel != outputImageModel ) {
                        saveRawImage( inputImageModel );
                    }
                    inputImageModel = outputImageModel;
                    resultImageProcessed = true;
                }
                if ( !success ) {
                    enumParamPass.failed = true;
                }
            }
        });

        // The engine is destroyed once per call, after all faces are done.
        if ( m_moleRemoveEngine != null ) {
            m_moleRemoveEngine.destroy();
            m_moleRemoveEngine = null;
        }
        if ( !success ) {
            saveRawImage( inputImageModel );
        }
        // The output is published only when something was processed and the caller supplied no
        // buffer.
        if ( success && resultImageProcessed && psRsltImg.imgData == null ) {
            psRsltImg.imgData = outputImageModel;
        }
        outputImageModel = null;
        inputImageModel = null;
        return success;
    }
}
