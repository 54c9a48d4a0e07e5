/*
 * Builds a coloured paint layer over a source image from brush and eraser strokes. Each stroke
 * becomes an APLAdjustPointsPaintMaskInfo action pushed onto a lazily created undo/redo manager,
 * whose base action is the original mask info. commit appends the manager's actions up to the
 * current one to mValidActions and drops the manager, so the next stroke starts a fresh history.
 * doPaint replays either the committed actions or committed plus pending ones: brush masks are
 * tinted and added, eraser masks are cut out, and the result is blended onto the image. Optional
 * region polygons with hollows limit where non-eraser strokes count, either by clipping stroke
 * points per region (filter type 0) or by cutting the finished mask in generateEnd (filter type
 * 1).
 */
package arcsoft.pssg.aplmakeupprocess.session;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLPaintEngine;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLAdjustPointsPaintMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLBaseMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLOriginalPaintMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLPaintFaceInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLPaintMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPointsMaskGenerateStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLOriginalMaskGenerateStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.MaskGenerateStep;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.graphics.ColorParser;
import app.graphics.PathBuilder;

public class APLPaintSessionImpl implements APLUndoRedoMgr.APLUndoRedoDelegate, APLMakeupPublic.APLPaintSession, MaskGenerateStep.GenerateListener {

    /**
     * Created in createWith, rebuilt lazily by getPaintEngine, and released under the instance
     * lock in release.
     */
    private APLPaintEngine mPaintEngine;
    //edit data
    private APLPaintType mAPLPaintType;
    private APLPaintFaceInfo mPaintFaceInfo;
    /**
     * Committed history. commit appends to it, doPaint reads it in makeup mode, and releaseMask
     * recycles it.
     */
    private ArrayList<APLUndoRedoMgr.APLUndoActionInfo> mValidActions; //已确认的历史记录
    /**
     * Holds the cached composite mask for doMakeupPaint. doMask stores into it when calValid is
     * set, and commit drops it when new actions arrive so a stale composite is not reused.
     */
    private APLAdjustPointsPaintMaskInfo mValidMaskInfo;
    private WeakReference<APLPaintReceiver> mPaintReceiver;
    /**
     * Created lazily by getOriginal. It serves as the base action of every new undo manager and as
     * the input for generateOriginalMask.
     */
    APLOriginalPaintMaskInfo mOriginalPaintMaskInfo;
    /**
     * Null after commit and release. getUndoRedoMgr rebuilds it on the next access.
     */
    private APLUndoRedoMgr mAPLUndoRedoMgr;
    //raw data
    private boolean mOriginalGenerated; //avoid generate original again.
    private RawImage mSrcRawImage;
    /**
     * Read only when a manager is created, so a new limit takes effect with the next manager.
     */
    private int mMaxUndoStep;

    /**
     * Each inner list is one polygon. Its index i matches key i in mHollowPoints.
     */
    private List<List<Point>> mRegionPoints;
    /**
     * Keyed by region index. A missing key means that region has no hollow.
     */
    private Map<Integer, List<Point>> mHollowPoints;
    private boolean mIsInit = false;
    /**
     * Initialised through an instance method during field setup. The value is opaque white.
     */
    private int mColor = getDefaultColor();
    /**
     * Range 0..255. onChange clamps to it, init does not.
     */
    private int mAlpha = 255;
    /**
     * 0 clips stroke points to the regions before masks are generated. 1 generates the unclipped
     * mask and then cuts it to the regions in generateEnd.
     */
    private int mFilterType = 0;
    /**
     * Radius for the BlurMaskFilter in drawValidAreaOld. Zero or negative means no blur.
     */
    private int mBlur;

    private APLPaintSessionImpl() {

    }

    /**
     * True when at least one region holds a point. A null list, an empty list, or only null/empty
     * regions gives false, which turns region filtering off entirely.
     */
    private boolean checkRegionData() {
        if (mRegionPoints != null && !mRegionPoints.isEmpty()) {
            for (List<Point> region : mRegionPoints) {
                if (region != null && !region.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null without face info. A null source image is accepted here, but addAdjustPoints
     * then rejects every stroke. The undo depth stays unlimited until setUndoMaxStep is called.
     */
    public static APLPaintSessionImpl createWith(RawImage srcRawImage,APLPaintFaceInfo paintFaceInfo, APLPaintType aplPaintType) {
        if (paintFaceInfo == null) {
            return null;
        }
        APLPaintSessionImpl result = new APLPaintSessionImpl();
        result.mSrcRawImage = srcRawImage;
        result.mPaintEngine = APLPaintEngine.createWith(result.mSrcRawImage);
        result.mPaintFaceInfo = paintFaceInfo;
        result.mMaxUndoStep = Integer.MAX_VALUE;
        result.mAPLPaintType = aplPaintType;
        return result;
    }

    /**
     * Dependencies come from the action that is current before the push, so the new mask chains
     * onto the previous one. generateAdjustMask then works on whatever the manager reports as
     * current after the push.
     */
    private void doAdjust(List<Point> paintPoints, APLAdjustPenType aplAdjustPenType, float pensize) {
        //点转化为点对数组
        int[] ptsarray = getPointArray(paintPoints);
        APLBaseMaskInfo dependenInfo = getCurPaintMaskInfo();
        ArrayList<APLRealHairMaskInfo> dependentInfos = null;
        if (dependenInfo != null) {
            dependentInfos = dependenInfo.getDependentMaskInfosLink();
        }
        APLAdjustPointsPaintMaskInfo curMaskInfo = APLAdjustPointsPaintMaskInfo.createWith(ptsarray, aplAdjustPenType, pensize, dependentInfos);
        // Scaling is turned off only when filter type 1 meets an active non-eraser filter, because
        // that mask is later cut to the regions by generateEnd.
        if (mFilterType == 1 && isNeedFilter(aplAdjustPenType)) {
            curMaskInfo.setCanScale(false);
        }
        // Colour and alpha are captured per stroke, so a later onChange does not recolour earlier
        // strokes. drawMask reads them back per action.
        curMaskInfo.setColor(mColor);
        curMaskInfo.setAlpha(mAlpha);
        //添加到undoredo
        APLUndoRedoMgr undoRedoMgr = getUndoRedoMgr();
        undoRedoMgr.pushActionInfo(curMaskInfo);
        generateAdjustMask();
    }

    /**
     * Replays the actions in list order onto bitmap. Order matters: an eraser removes only what
     * earlier brushes drew, and a later brush paints over the erased spot again. Entries that are
     * not adjust-point infos, such as the original mask info, are skipped. An empty list returns
     * the bitmap untouched, and a null bitmap returns null.
     */
    private Bitmap doMask(Bitmap bitmap, ArrayList<APLUndoRedoMgr.APLUndoActionInfo> actions, boolean calValid) {
        if (bitmap == null) {
            return null;
        }
        if (actions != null && actions.size() > 0) {
            Canvas maskCanvas = new Canvas(bitmap);
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (int i = 0; i < actions.size(); i++) {
                APLUndoRedoMgr.APLUndoActionInfo aplUndoActionInfo = actions.get(i);
                if (aplUndoActionInfo == null) {
                    continue;
                }
                if (!(aplUndoActionInfo instanceof APLAdjustPointsPaintMaskInfo)) {
                    continue;
                }
                APLAdjustPointsPaintMaskInfo maskInfo = (APLAdjustPointsPaintMaskInfo) aplUndoActionInfo;
                if (APLAdjustPenType.APLAdjustPenType_Brush == maskInfo.penType()) {
                    Bitmap itrbitmap = drawMask(maskInfo);
                    if (itrbitmap != null) {
                        // Stretches each tinted mask to the full target size, so masks at a
                        // different resolution still line up.
                        maskCanvas.drawBitmap(itrbitmap, new Rect(0, 0, itrbitmap.getWidth(), itrbitmap.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), maskPaint);
                        itrbitmap.recycle();
                    }
                } else if (APLAdjustPenType.APLAdjustPenType_Eraser == maskInfo.penType()) {
                    eraser(bitmap, maskInfo);
                }
            }
            maskCanvas.setBitmap(null);
            // Stores a copy of the composite so doMakeupPaint can reuse it through the drawEnd
            // branch of doPaint.
            if (calValid && mValidMaskInfo != null) {
                mValidMaskInfo.setNormalImageModel(RawImage.createBy(bitmap));
            }
        }
        return bitmap;
    }

    /**
     * currentData chooses committed plus pending actions over committed only. toNew paints into a
     * clone instead of oriImage itself. drawEnd reuses and refreshes the cached mask. Any failure,
     * or an empty action list, returns oriImage unchanged.
     */
    private RawImage doPaint(RawImage oriImage, boolean toNew, boolean currentData, boolean drawEnd) {
        ArrayList<APLUndoRedoMgr.APLUndoActionInfo> actions = currentData ? getCurrentActions() : getValidActions();
        if (actions == null || actions.size() <= 0) {
            return oriImage;
        }
        if (oriImage == null) {
            return oriImage;
        }
        RawImage destImage = toNew ? oriImage.cloneRawImg() : oriImage;
        if (destImage == null) {
            return oriImage;
        }
        Bitmap bitmap = destImage.resample2JavaBmp(Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return oriImage;
        }
        //draw color
        Bitmap maskBitmap = null;
        // The cached composite is used only in makeup mode and only if it already holds a mask.
        if (drawEnd && mValidMaskInfo != null) {
            RawImage maskDraw = mValidMaskInfo.getMaskImageModel();
            maskBitmap = maskDraw != null ? maskDraw.resample2JavaBmp(Bitmap.Config.ARGB_8888) : null;
        }
        // Fallback: a fresh transparent mask the size of the image, built by replaying the
        // actions.
        if (maskBitmap == null) {
            Bitmap maskCreate = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            //绘制蒙版
            maskBitmap = doMask(maskCreate, actions, drawEnd);
        }
        if (maskBitmap == null) {
            return oriImage;
        }
        // The mask is drawn twice into an empty layer, first with OVERLAY and then with MULTIPLY
        // against what the first pass left. The layer is then composited SRC_OVER onto the photo.
        Bitmap maskOverlayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas paintCanvas = new Canvas(maskOverlayBitmap);
        Paint paintPencil = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPencil.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        paintCanvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paintPencil);
        paintPencil.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        paintCanvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paintPencil);
        paintCanvas.setBitmap(null);
        maskBitmap.recycle();
        //叠加到原图
        Canvas overlayCanvas = new Canvas(bitmap);
        Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        overlayCanvas.drawBitmap(maskOverlayBitmap, new Rect(0, 0, maskOverlayBitmap.getWidth(), maskOverlayBitmap.getHeight()),
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), overlayPaint);
        maskOverlayBitmap.recycle();
        //替换回去
        destImage.copyBitmap(bitmap);
        overlayCanvas.setBitmap(null);
        bitmap.recycle();
        return destImage;
    }

    /**
     * For each region, keeps only the stroke points inside the region and outside its hollow,
     * generates a mask for those points synchronously, and merges all part masks into one action.
     * Points are dropped, not interpolated, so a stroke crossing a border loses the part beyond
     * it. With no region data, the whole stroke forms a single part. Nothing is pushed if every
     * part fails or no point survives.
     */
    private void dofilterAdjust(List<Point> paintPoints, APLAdjustPenType aplAdjustPenType, float pensize) {
        APLBaseMaskInfo dependenInfo = getCurPaintMaskInfo();
        ArrayList<APLRealHairMaskInfo> dependentInfos = null;
        if (dependenInfo != null) {
            dependentInfos = dependenInfo.getDependentMaskInfosLink();
        }
        //计算所有区域的蒙版信息
        List<RawImage> partMaskMergeArray = new ArrayList<>();
        if (checkRegionData()) {
            for (int i = 0; i < mRegionPoints.size(); i++) {
                List<Point> currentRegion = mRegionPoints.get(i);
                if (currentRegion == null || currentRegion.isEmpty()) {
                    continue;
                }
                List<Point> currentHollows = getHollowPoints(i);
                List<Point> curValidPoints = getValidPoints(paintPoints, currentRegion, currentHollows);
                if (!curValidPoints.isEmpty()) {
                    int[] ptsarray = getPointArray(curValidPoints);
                    // Part infos are temporary. Only the merged mask is kept, and each part's
                    // image data is destroyed after merging.
                    APLAdjustPointsPaintMaskInfo AdjustMaskDetail = APLAdjustPointsPaintMaskInfo.createWith(ptsarray, aplAdjustPenType, pensize, dependentInfos);
                    RawImage curMakeUpDetail = generateAdjustPartMask(AdjustMaskDetail);
                    if (curMakeUpDetail != null) {
                        partMaskMergeArray.add(curMakeUpDetail);
                    }
                }
            }
        } else {
            int[] ptsarray = getPointArray(paintPoints);
            APLAdjustPointsPaintMaskInfo AdjustMaskDetail = APLAdjustPointsPaintMaskInfo.createWith(ptsarray, aplAdjustPenType, pensize, dependentInfos);
            RawImage curMakeUpDetail = generateAdjustPartMask(AdjustMaskDetail);
            if (curMakeUpDetail != null) {
                partMaskMergeArray.add(curMakeUpDetail);
            }
        }
        //merge Drawer
        RawImage curMaskRawImage = null;
        if (!partMaskMergeArray.isEmpty()) {
            Bitmap mergeDrawBitmap = null;
            Canvas mergeDrawCanvas = null;
            Paint mergePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            for (RawImage partImage : partMaskMergeArray) {
                if (partImage == null) {
                    continue;
                }
                // The first part that resamples becomes the canvas target. Later parts are drawn
                // over it with default SRC_OVER, giving the union of their coverage.
                Bitmap curBitmapTemp = partImage.resample2JavaBmp(Bitmap.Config.ALPHA_8);
                if (curBitmapTemp != null) {
                    if (mergeDrawCanvas == null) {
                        mergeDrawBitmap = curBitmapTemp;
                        mergeDrawCanvas = new Canvas(mergeDrawBitmap);
                    } else {
                        mergeDrawCanvas.drawBitmap(curBitmapTemp, 0, 0, mergePaint);
                        curBitmapTemp.recycle();
                    }
                }
                // Destroyed whether or not the resample succeeded.
                partImage.destroyData();
            }
            if (mergeDrawBitmap != null) {
                // The merged bitmap is copied into a RawImage, so the bitmap can be recycled right
                // after.
                curMaskRawImage = RawImage.createBy(mergeDrawBitmap);
                mergeDrawBitmap.recycle();
            }
        }
        if (curMaskRawImage != null) {
            // The pushed info carries the full unclipped points but the merged clipped mask. Its
            // mask is set directly, and no generation step runs for it here.
            APLAdjustPointsPaintMaskInfo curMaskInfo = APLAdjustPointsPaintMaskInfo.createWith(getPointArray(paintPoints), aplAdjustPenType, pensize, dependentInfos);
            curMaskInfo.setColor(mColor);
            curMaskInfo.setAlpha(mAlpha);
            //设置绘制蒙版
            curMaskInfo.setMaskImageModel(curMaskRawImage);
            //添加到undoredo
            APLUndoRedoMgr undoRedoMgr = getUndoRedoMgr();
            undoRedoMgr.pushActionInfo(curMaskInfo);
        }
    }

    /**
     * Tints one brush mask. The ALPHA_8 mask is drawn into an ARGB bitmap, then a SRC_IN fill
     * keeps only the mask's coverage, in the action's colour at its alpha. Example: a mask pixel
     * at alpha 128 with stroke alpha 128 ends near 128·128/255 ≈ 64. The caller recycles the
     * returned bitmap.
     */
    private Bitmap drawMask(APLAdjustPointsPaintMaskInfo maskInfo) {
        RawImage maskdraw = maskInfo.getMaskImageModel();
        if (maskdraw == null) {
            return null;
        }
        Bitmap before = maskdraw.resample2JavaBmp(Bitmap.Config.ALPHA_8);
        if (before == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(before.getWidth(), before.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas itrcanvas = new Canvas(bitmap);
        Paint itrpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color = maskInfo.getColor();
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        itrcanvas.drawBitmap(before, 0, 0, itrpaint);
        before.recycle();
        //alpha Paint
        itrpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        itrpaint.setColor(Color.argb(maskInfo.getAlpha(), red, green, blue));
        itrcanvas.drawPaint(itrpaint);
        itrcanvas.setBitmap(null);
        itrpaint.setXfermode(null);
        return bitmap;
    }

    /**
     * Builds the union of all regions, each XORed with its hollow, and paints it SRC_OUT. On the
     * white-filled ALPHA_8 canvas from generateEnd, this clears the valid area and leaves the
     * outside opaque.
     */
    private void drawValidAreaNew(Canvas normalMask) {
        if (mRegionPoints == null || mRegionPoints.isEmpty()) {
            return;
        }
        Path region = new Path();
        Paint regionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        regionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        regionPaint.setStrokeCap(Paint.Cap.ROUND);
        regionPaint.setStrokeJoin(Paint.Join.ROUND);
        regionPaint.setAntiAlias(true);
        regionPaint.setDither(true);
        regionPaint.setFilterBitmap(true);
        for (int i = 0; i < mRegionPoints.size(); i++) {
            Path regionPath = PathBuilder.createClosedSmoothPath(mRegionPoints.get(i));
            if (regionPath != null) {
                Path solidPath = PathBuilder.createClosedSmoothPath(getHollowPoints(i));
                if (solidPath != null) {
                    // XOR removes a hollow that lies inside the region. Any part of the hollow
                    // outside the region is added instead.
                    regionPath.op(solidPath, Path.Op.XOR);
                }
                // Starts from an empty path, so the first union just copies the region.
                region.op(regionPath, Path.Op.UNION);
            }
        }
        regionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        normalMask.drawPath(region, regionPaint);
    }

    /**
     * Fills the region path with the paint's default opaque colour, with a SOLID blur halo when
     * mBlur is positive. It then punches out the hollow path with DST_OUT.
     */
    private void drawValidAreaOld(Canvas normalMask, List<Point> paintPoints, List<Point> hollowPoints) {
        Path region = PathBuilder.createClosedSmoothPath(paintPoints);
        if (region != null) {
            Paint regionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            regionPaint.setAntiAlias(true);
            regionPaint.setDither(true);
            regionPaint.setFilterBitmap(true);
            if (mBlur > 0) {
                BlurMaskFilter blurMaskFilter = new BlurMaskFilter(mBlur, BlurMaskFilter.Blur.SOLID);
                regionPaint.setMaskFilter(blurMaskFilter);
            }
            normalMask.drawPath(region, regionPaint);

            Path solidPath = PathBuilder.createClosedSmoothPath(hollowPoints);
            if (solidPath != null) {
                regionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                normalMask.drawPath(solidPath, regionPaint);
            }
        }
    }

    /**
     * Cuts the eraser mask's coverage out of bitmap with DST_OUT, stretched to the bitmap's size.
     * Returns false when the action has no mask, and the caller ignores the result.
     */
    private boolean eraser(Bitmap bitmap, APLAdjustPointsPaintMaskInfo maskInfo) {
        RawImage maskdraw = maskInfo.getMaskImageModel();
        if (maskdraw == null) {
            return false;
        }
        Bitmap before = maskdraw.resample2JavaBmp(Bitmap.Config.ALPHA_8);
        if (before == null) {
            return false;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(before, new Rect(0, 0, before.getWidth(), before.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        before.recycle();
        canvas.setBitmap(null);
        paint.setXfermode(null);
        return true;
    }

    private boolean generateAdjustMask() {
        APLPaintMaskInfo curInfo = getCurPaintMaskInfo();
        return generatePaintMask(curInfo);
    }

    /**
     * Runs the adjust step synchronously and returns its mask, or the existing mask if one is
     * already ready. The caller owns the returned image.
     */
    private RawImage generateAdjustPartMask(APLAdjustPointsPaintMaskInfo curMaskInfo) {
        if (curMaskInfo == null) {
            return null;
        }
        if (curMaskInfo.isMaskReady()) {
            return curMaskInfo.getMaskImageModel();
        }
        APLAdjustPointsMaskGenerateStep step = APLAdjustPointsMaskGenerateStep.createWith(mPaintEngine);
        if (step == null) {
            return null;
        }
        // Face info is set on the engine before every generation.
        getPaintEngine().setFaceInfo(mPaintFaceInfo);
        RawImage result = step.generateMask(curMaskInfo);
        if (result == null) {
            step.recycle();
        }
        step.recycle();
        return result;
    }

    /**
     * Picks the generator by info type. For the original info, the produced mask is also handed to
     * the engine. Returns false only for a null info or when no step could be created.
     */
    private boolean generatePaintMask(APLPaintMaskInfo curMaskInfo) {
        if (curMaskInfo == null) {
            return false;
        }
        if (curMaskInfo.isMaskReady()) {
            return true;
        }
        MaskGenerateStep step = null;
        if (curMaskInfo instanceof APLOriginalPaintMaskInfo) {
            step = APLOriginalMaskGenerateStep.createWith(mPaintEngine, mPaintFaceInfo);
        } else if (curMaskInfo instanceof APLAdjustPointsPaintMaskInfo) {
            step = APLAdjustPointsMaskGenerateStep.createWith(mPaintEngine);
            if (step != null) {
                // Registers this session as the step's generate listener.
                step.setGenerateListener(this);
            }
            getPaintEngine().setFaceInfo(mPaintFaceInfo);
        }
        if (step == null) {
            return false;
        }
        RawImage result = step.generate(curMaskInfo);
        if (result == null) {
            step.recycle();
        } else {
            if (curMaskInfo instanceof APLOriginalPaintMaskInfo) {
                getPaintEngine().setOriginalMask(result);
            }
        }
        step.recycle();
        return true;
    }

    /**
     * Committed actions come first and pending ones up to the current action follow, so replay
     * order matches history. A new list is built on each call.
     */
    private ArrayList<APLUndoRedoMgr.APLUndoActionInfo> getCurrentActions() {
        APLUndoRedoMgr undoMgr = getUndoRedoMgr();
        ArrayList<APLUndoRedoMgr.APLUndoActionInfo> undoRedoAction = undoMgr.getToCurrentActions();
        ArrayList<APLUndoRedoMgr.APLUndoActionInfo> curActions = new ArrayList<>();
        if (mValidActions != null) {
            curActions.addAll(mValidActions);
        }
        if (undoRedoAction != null) {
            curActions.addAll(undoRedoAction);
        }
        return curActions;
    }

    /**
     * Null when no hollow map is set or the index has no entry.
     */
    private List<Point> getHollowPoints(int index) {
        return mHollowPoints != null ? mHollowPoints.get(index) : null;
    }

    private APLOriginalPaintMaskInfo getOriginal() {
        if (mOriginalPaintMaskInfo == null) {
            mOriginalPaintMaskInfo = APLOriginalPaintMaskInfo.initWithHardEdgeMask(false);
        }
        return mOriginalPaintMaskInfo;
    }

    private APLPaintEngine getPaintEngine() {
        if (mPaintEngine == null) {
            mPaintEngine = APLPaintEngine.createWith(mSrcRawImage);
        }
        return mPaintEngine;
    }

    /**
     * Example: [(3,4),(5,6)] becomes {3,4,5,6}. Callers guarantee a non-null list.
     */
    private int[] getPointArray(List<Point> paintPoints) {
        int[] ptsarray = new int[paintPoints.size() * 2];
        for (int i = 0; i < paintPoints.size(); i++) {
            ptsarray[i * 2] = paintPoints.get(i).x;
            ptsarray[i * 2 + 1] = paintPoints.get(i).y;
        }
        return ptsarray;
    }

    private ArrayList<APLUndoRedoMgr.APLUndoActionInfo> getValidActions() {
        return mValidActions;
    }

    /**
     * Treats the points as a closed loop. After each point it adds four points at fifths of the
     * way to the next one, with the last point wrapping to the first, so n points become 5n. Steps
     * truncate toward zero: from (0,0) to (7,0) the step is 1, giving x = 1,2,3,4. Null or empty
     * input returns null.
     */
    private List<Point> insertPoints(List<Point> curChoosePoints) {
        if (curChoosePoints == null || curChoosePoints.isEmpty()) {
            return null;
        }
        List<Point> validPoints = new ArrayList<>();
        Point first = curChoosePoints.get(0);
        Point current = null;
        Point next = null;
        for (int i = 0; i < curChoosePoints.size(); i++) {
            current = curChoosePoints.get(i);
            if (i == curChoosePoints.size() - 1) {
                next = first;
            } else {
                next = curChoosePoints.get(i + 1);
            }
            validPoints.add(current);
            int stepx = (int) ((next.x - current.x) / 5.0);
            int stepy = (int) ((next.y - current.y) / 5.0);
            validPoints.add(new Point(current.x + stepx, current.y + stepy));
            validPoints.add(new Point(current.x + 2 * stepx, current.y + 2 * stepy));
            validPoints.add(new Point(current.x + 3 * stepx, current.y + 3 * stepy));
            validPoints.add(new Point(current.x + 4 * stepx, current.y + 4 * stepy));
        }
        return validPoints;
    }

    /**
     * False for a null point or a region without a hollow.
     */
    private boolean isInHollow(Point point, int index) {
        if (point == null) {
            return false;
        }
        List<Point> currentHollows = getHollowPoints(index);
        return pnpoly(point, currentHollows);
    }

    /**
     * A point counts if it lies inside some region whose own hollow does not contain it. Being in
     * the hollow of region 0 skips only region 0, so region 1 can still accept the point.
     */
    private boolean isInRegion(Point point) {
        if (mRegionPoints == null || mRegionPoints.isEmpty()) {
            return false;
        }
        for (int i = 0; i < mRegionPoints.size(); i++) {
            List<Point> currentRegion = mRegionPoints.get(i);
            if (isInHollow(point, i)) {
                continue;
            }
            if (pnpoly(point, currentRegion)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Erasers are never filtered, so they can erase anywhere. Other pens are filtered only when
     * some region has points.
     */
    private boolean isNeedFilter(APLAdjustPenType adjustPenType) {
        return (APLAdjustPenType.APLAdjustPenType_Eraser != adjustPenType) && checkRegionData();
    }

    /**
     * Casts a ray to the right and counts edge crossings, with odd meaning inside. Horizontal
     * edges are skipped, and the half-open y test counts a shared vertex once. The intersection is
     * computed in int before the cast, so it truncates. Example: square
     * (0,0),(10,0),(10,10),(0,10) with point (5,5) crosses only the x=10 edge, count 1, so inside.
     */
    private boolean isPolygonContainsPoint(Point point, List<Point> points) {
        // 交点个数
        int intersectCount = 0;
        for (int i = 0; i < points.size(); i++) {
            Point firstPoint = points.get(i);
            Point secondPoint = points.get((i + 1) % points.size());
            // 判断射线是否经过线段（即一个点在线段上方，另一个点在线段下方）
            if (firstPoint.y == secondPoint.y) {
                continue;
            }
            if (point.y < Math.min(firstPoint.y, secondPoint.y)) {
                continue;
            }
            if (point.y >= Math.max(firstPoint.y, secondPoint.y)) {
                continue;
            }
            // 根据x，y的比例求交点
            double x = (double) ((point.y - firstPoint.y) * (secondPoint.x - firstPoint.x) /
                    (secondPoint.y - firstPoint.y) + firstPoint.x);
            // 交点在射线上所处的位置，
            // 所处位置在p点右方.
            if (x > point.x) {
                intersectCount++;
            }
        }
        return (intersectCount % 2 == 1);
    }

    // 射线法判断点是否在多边形内
    private boolean pnpoly(Point point, List<Point> points) {
        // Null or empty polygons contain nothing, which also makes a missing hollow exclude
        // nothing.
        if (points == null || points.isEmpty()) {
            return false;
        }
        boolean returnb = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            Point curi = points.get(i);
            Point curj = points.get(j);
            // The first test guarantees curi.y and curj.y differ, so the division is never by
            // zero. Integer division truncates. Example: square (0,0),(10,0),(10,10),(0,10) with
            // point (5,5) toggles only on edge (10,0)-(10,10), where the threshold is 10 and 5 <
            // 10, so the result is inside.
            if ((curi.y > point.y) != (curj.y > point.y) &&
                    (point.x < (curj.x - curi.x) * (point.y - curi.y) / (curj.y - curi.y) + curi.x)) {
                returnb = !returnb;
            }
        }
        return returnb;
    }

    /**
     * Every action is cast to APLPaintMaskInfo and recycled, then the list is emptied.
     */
    private void releaseActions(ArrayList<APLUndoRedoMgr.APLUndoActionInfo> curActions) {
        if (curActions == null) {
            return;
        }
        for (APLUndoRedoMgr.APLUndoActionInfo info : curActions) {
            if (info == null) {
                continue;
            }
            APLPaintMaskInfo maskInfo = (APLPaintMaskInfo) info;
            maskInfo.recycle();
        }
        curActions.clear();
    }

    /**
     * Recycles pending and committed actions, then resets the manager. If no manager exists,
     * getUndoRedoMgr creates one first.
     */
    private void releaseMask() {
        ArrayList<APLUndoRedoMgr.APLUndoActionInfo> actions = getUndoRedoMgr().getActions();
        releaseActions(actions);
        actions = getValidActions();
        releaseActions(actions);
        getUndoRedoMgr().resetState();
    }

    /**
     * Recycles only the pending infos that commit did not move into mValidActions. Membership is
     * checked by identity, so committed infos keep their masks.
     */
    private void releaseTempData() {
        ArrayList<APLUndoRedoMgr.APLUndoActionInfo> actions = getUndoRedoMgr().getActions();
        if (actions == null || actions.size() <= 0) {
            return;
        }
        for (APLUndoRedoMgr.APLUndoActionInfo info : actions) {
            if (info == null) {
                continue;
            }
            APLPaintMaskInfo maskInfo = (APLPaintMaskInfo) info;
            boolean finded = false;
            if (mValidActions != null && mValidActions.size() > 0) {
                for (APLUndoRedoMgr.APLUndoActionInfo fun : mValidActions) {
                    if (fun == null) {
                        continue;
                    }
                    if (fun == maskInfo) {
                        finded = true;
                        break;
                    }
                }
            }
            if (!finded) {
                maskInfo.recycle();
            }
        }

    }

    /**
     * Acts only when the cache actually holds a mask.
     */
    private void releaseTempValid() {
        if (mValidMaskInfo != null && mValidMaskInfo.getMaskImageModel() != null) {
            mValidMaskInfo.recycle();
            mValidMaskInfo = null;
        }
    }

    @Override
    public void addAdjustPoints(List<Point> paintPoints, APLAdjustPenType aplAdjustPenType, float pensize) {
        // Must run on the main thread. Null or empty points, an unknown pen, or a missing source
        // image is rejected.
        DebugAssert.debug_MainThreadCall_Assert();
        if (paintPoints == null ||
                paintPoints.isEmpty() ||
                aplAdjustPenType == APLAdjustPenType.APLAdjustPenType_Unknown ||
                mSrcRawImage == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }
        // Filter type 0 with an active filter goes through per-region clipping. Every other case
        // pushes the whole stroke through doAdjust.
        if (isNeedFilter(aplAdjustPenType)) {
            if (mFilterType == 0) {
                dofilterAdjust(paintPoints, aplAdjustPenType, pensize);
            } else {
                doAdjust(paintPoints,aplAdjustPenType,pensize);
            }
        } else {
            doAdjust(paintPoints, aplAdjustPenType, pensize);
        }
    }

    /**
     * Appends pending actions to mValidActions before releaseTempData, so its identity check
     * spares them. Dropping the manager makes the next stroke start a new history on the original
     * base action.
     */
    @Override
    public void commit() {
        APLUndoRedoMgr aplUndoRedoMgr = getUndoRedoMgr();
        ArrayList<APLUndoRedoMgr.APLUndoActionInfo> undoRedoActions = aplUndoRedoMgr.getToCurrentActions();
        if (mValidActions == null) {
            mValidActions = new ArrayList<>();
        }
        if (undoRedoActions != null) {
            releaseTempValid();
            mValidActions.addAll(undoRedoActions);
        }
        //这里commit,释放提交后的mask, undoRedomgr的raw data
        releaseTempData();
        getUndoRedoMgr().resetState(); //重置，使得inti恢复原始目标
        mAPLUndoRedoMgr = null;
    }

    /**
     * Ensures the cache holder exists, so the first call stores the composite and later calls
     * reuse it instead of replaying every committed action.
     */
    public RawImage doMakeupPaint(RawImage oriImage, boolean toNew) {
        if (mValidMaskInfo == null) {
            mValidMaskInfo = new APLAdjustPointsPaintMaskInfo();
        }
        return doPaint(oriImage, toNew, false, true);
    }

    /**
     * Preview including uncommitted strokes. It neither reads nor writes the cached composite.
     */
    public RawImage doSessionPaint(RawImage oriImage, boolean toNew) {
        return doPaint(oriImage, toNew, true, false);
    }

    /**
     * Applies only to filter type 1 with an active filter; otherwise the input is returned. It
     * takes the input's alpha and erases everything outside the valid area. The input's data is
     * destroyed and a new image is returned, so callers must switch to the result.
     */
    @Override
    public RawImage generateEnd(RawImage oriImage, APLAdjustPenType aplAdjustPenType) {
        if (oriImage == null) {
            return oriImage;
        }
        if (!isNeedFilter(aplAdjustPenType) ||
                mFilterType != 1) {
            return oriImage;
        }
        //destination mask
        Bitmap originalBitmap = oriImage.resample2JavaBmp(Bitmap.Config.ALPHA_8);
        if (originalBitmap == null) {
            return oriImage;
        }
        int imageW = oriImage.imageWidth();
        int imageH = oriImage.imageHeight();
        Bitmap maskBitmap = Bitmap.createBitmap(imageW, imageH, Bitmap.Config.ALPHA_8);
        Canvas normalMask = new Canvas(maskBitmap);
        normalMask.drawColor(Color.WHITE);
        drawValidAreaNew(normalMask);
        Paint maskpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskpaint.setAntiAlias(true);
        maskpaint.setDither(true);
        maskpaint.setFilterBitmap(true);
        // 擦除有效区域以外的部分
        Canvas alphaCanvas = new Canvas(originalBitmap);
        // Clears the anti-alias and bitmap-filter flags for this canvas, so the cut edge is not
        // smoothed.
        alphaCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        maskpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        alphaCanvas.drawBitmap(maskBitmap, 0, 0, maskpaint);
        maskBitmap.recycle();
        RawImage alphaImage = RawImage.createBy(originalBitmap);
        oriImage.destroyData();
        originalBitmap.recycle();
        return alphaImage;
    }

    /**
     * Success is cached, so the original mask is built at most once. A failed attempt is retried
     * on the next call.
     */
    public boolean generateOriginalMask() {
        if (mOriginalGenerated) {
            return mOriginalGenerated;
        }
        APLOriginalPaintMaskInfo original = getOriginal();
        mOriginalGenerated = generatePaintMask(original);
        return mOriginalGenerated;
    }

    public int getAlpha() {
        return mAlpha;
    }

    public int getColor() {
        return mColor;
    }

    public APLPaintMaskInfo getCurPaintMaskInfo() {
        APLUndoRedoMgr aplUndoRedoMgr = getUndoRedoMgr();
        APLUndoRedoMgr.APLUndoActionInfo current = aplUndoRedoMgr.getCurrentActionInfo();
        return (APLPaintMaskInfo) current;
    }

    public int getDefaultColor() {
        return ColorParser.parseColor("#FFFFFF");
    }

    /**
     * Created on demand with the original info as base action and the current undo limit. This
     * session is set as its delegate.
     */
    public APLUndoRedoMgr getUndoRedoMgr() {
        if (mAPLUndoRedoMgr == null) {
            mAPLUndoRedoMgr = APLUndoRedoMgr.createWith(getOriginal(), mMaxUndoStep);
            DebugAssert.debug_NSParameterAssert(mAPLUndoRedoMgr != null);
            mAPLUndoRedoMgr.setDelegate(this);
        }
        return mAPLUndoRedoMgr;
    }

    /**
     * Keeps the points accepted by isInRegion, in their original order. remove(Object) uses Point
     * equality, so each rejected point removes one equal entry from the copy.
     */
    public List<Point> getValidPoints(List<Point> paintPoints) {
        if (paintPoints == null || paintPoints.isEmpty()) {
            return paintPoints;
        }
        List<Point> list = new ArrayList<>(paintPoints);
        for (Point info : paintPoints) {
            if (!isInRegion(info)) {
                list.remove(info);
            }
        }
        return list;
    }

    public boolean hasValidAction() {
        return mValidActions != null && !mValidActions.isEmpty();
    }

    /**
     * Unlike onChange, alpha is stored unclamped.
     */
    public void init(int color, int alpha) {
        mColor = color;
        mAlpha = alpha;
        mIsInit = true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    @Override
    public void onChange(int color, int alpha) {
        // Alpha is clamped to 0..255, for example 300 becomes 255 and -5 becomes 0. Only strokes
        // added afterwards use the new values.
        mColor = color;
        if (alpha > 255) {
            mAlpha = 255;
        } else if (alpha < 0) {
            mAlpha = 0;
        } else {
            mAlpha = alpha;
        }
    }

    /**
     * The engine is released under the instance lock. releaseMask runs before the manager is
     * nulled, so the live manager's actions are recycled.
     */
    public void release() {
        synchronized (this) {
            if (mPaintEngine != null) {
                mPaintEngine.releaseRef();
            }
            mPaintEngine = null;
        }
        mPaintFaceInfo = null;
        releaseMask();
        mAPLUndoRedoMgr = null;
        releaseTempValid();
    }

    @Override
    public void rollback() {
        // Discards pending strokes through the manager. Committed actions are untouched.
        getUndoRedoMgr().reset();
    }

    public void setBlur(int blur) {
        this.mBlur = blur;
    }

    public void setFilterType(int filterType) {
        this.mFilterType = filterType;
    }

    public void setReceiver(APLPaintReceiver aplPaintReceiver) {
        // Held weakly, so the session does not keep the receiver alive.
        mPaintReceiver = new WeakReference<APLPaintReceiver>(aplPaintReceiver);
    }

    @Override
    public void setUndoMaxStep(int step) {
        mMaxUndoStep = step;
    }

    /**
     * Both lists become region polygons at indices 0 and 1. The hollow map is left as it was.
     */
    public void setValidPoints(List<Point> mRegionPoints, List<Point> mHollowPoints) {
        this.mRegionPoints = new ArrayList<>();
        this.mRegionPoints.add(mRegionPoints);
        this.mRegionPoints.add(mHollowPoints);
    }

    public void setValidPoints(List<List<Point>> regionPoints, Map<Integer, List<Point>> hollowPoints) {
        // Stored by reference, so later changes by the caller affect filtering.
        this.mRegionPoints = regionPoints;
        this.mHollowPoints = hollowPoints;
    }

    /**
     * Drops points inside the hollow or outside the region. A null hollow removes nothing, because
     * pnpoly returns false for it.
     */
    private List<Point> getValidPoints(List<Point> paintPoints, List<Point> regionPoints, List<Point> hollowPoints) {
        if (paintPoints == null || paintPoints.isEmpty()) {
            return paintPoints;
        }
        List<Point> list = new ArrayList<>(paintPoints);
        for (Point info : paintPoints) {
            if (pnpoly(info, hollowPoints) || !pnpoly(info, regionPoints)) {
                list.remove(info);
            }
        }
        return list;
    }

    /**
     * No work on redo. Masks are replayed from the action lists at paint time instead.
     */
    @Override
    public void redoWithCurActionInfo(APLUndoRedoMgr aplUndoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo prev, APLUndoRedoMgr.APLUndoActionInfo cur, boolean changed) {

    }

    @Override
    public void resetWithCurActionInfo(APLUndoRedoMgr aplUndoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo cur) {

    }

    @Override
    public void undoWithCurActionInfo(APLUndoRedoMgr aplUndoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo prev, APLUndoRedoMgr.APLUndoActionInfo cur, boolean changed) {

    }

    /**
     * Stored weakly through setReceiver.
     */
    public interface APLPaintReceiver {
        void paintDone();
    }

}
