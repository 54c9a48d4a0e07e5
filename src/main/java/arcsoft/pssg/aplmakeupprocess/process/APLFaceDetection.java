/*
 * Runs face detection on one background ProcessThread and reports face sources to listeners.
 * detectFace and addFaceRect check their arguments and queue a ProcessedDataObj that holds the
 * image and the listener. FDProcessListener.processData then either calls native FDProcess on the
 * whole image or native FaceOutline on one given rect, and turns each outline into an
 * APLFaceSourceImpl. postResult then passes the list, or its first entry, to the listener. The
 * queued object is the only state carried from the processing step to the reporting step.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import android.content.Context;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.ProcessThread;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLFaceSource;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLProcessResultType;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceSourceImpl;

import java.util.ArrayList;

public class APLFaceDetection {

    public static int MAX_FACE_NUM = 10;
    private ProcessThread m_procThread = null;

    /**
     * Receives whole-image results: Success with a non-empty list, or Fail with null when no face
     * source was built.
     */
    public interface FDResultListener {
        void completion(APLProcessResultType resultType, ArrayList<APLFaceSource> faceSourceList);
    }
    /**
     * Receives the result for a caller-given rect: Success with the one face source, or Fail with
     * null.
     */
    public interface AddFaceResultListener {
        void completion(APLProcessResultType resultType, APLFaceSource faceSource);
    }
    /**
     * Work callback for m_procThread: processData fills m_faceSourceList, and postResult reads
     * that field afterwards to call the listener.
     */
    private class FDProcessListener extends ProcessThread.ProcessListener {
        @Override
        public void processData(Object dataObj) {

            ProcessedDataObj srcDataObj = (ProcessedDataObj)dataObj;
            Context context = APLFaceDetection.this.getOutlineInitContext();
            ArrayList<float[]> outlinePointList = new ArrayList<>();

            // Cleared first so that a run that builds nothing ends as null or empty, which
            // postResult reports as Fail.
            srcDataObj.m_faceSourceList = null;
            // Null when no resource provider is configured, and the native calls then get null
            // user data; the wrapper is recycled once both native paths are done.
            UDWrapper udWrapper = APLFaceDetection.this.getSpotlightPriData();
            UserData userData = null;
            if (udWrapper != null) {
                userData = udWrapper.getUserData();
            }

            if(srcDataObj.m_faceRect == null) {
                ArrayList<APLFaceModel> faceModelList = new ArrayList<>();
                // The native call appends face models and outline arrays; the loop below reads
                // outlinePointList at the same index as faceModelList, so the two lists must match
                // in length and order.
                APLFaceDetection.FDProcess(srcDataObj.m_srcImg, faceModelList, outlinePointList, context, userData);
                if(faceModelList.size() > 0) {
                    APLFaceModel[] faceModelArray = new APLFaceModel[faceModelList.size()];
                    int[] rolls = new int[faceModelList.size()];
                    // Four ints per face in left, top, right, bottom order, so face 2 fills
                    // indices 8 to 11.
                    int[] faceRects = new int[faceModelList.size() * 4];

                    srcDataObj.m_faceSourceList = new ArrayList<>();

                    int idx = 0;
                    for (int fi = 0; fi < faceModelList.size(); fi++) {
                        faceModelArray[fi] = faceModelList.get(fi);
                        rolls[fi] = faceModelArray[fi].getRollDegree();
                        Rect rc = (faceModelArray[fi]).getFaceRect();
                        faceRects[idx++] = rc.left;
                        faceRects[idx++] = rc.top;
                        faceRects[idx++] = rc.right;
                        faceRects[idx++] = rc.bottom;

                        APLFaceOutline outline = APLFaceOutline.createWith(outlinePointList.get(fi));

                        // A face whose source cannot be built is dropped, so the list can be
                        // shorter than the number of detected faces.
                        APLFaceSourceImpl faceSource = APLFaceSourceImpl.createFaceSourceImpl(faceModelArray[fi], outline);
                        if(faceSource != null) {
                            srcDataObj.m_faceSourceList.add(faceSource);
                        }
                    }
                }
            } else {
                // The given rect is outlined as a single face with roll 0 and faceNum 1.
                // FaceOutline adds one entry, or none when it finds no face, which is reported as failure.
                int[] faceRects = {srcDataObj.m_faceRect.left, srcDataObj.m_faceRect.top, srcDataObj.m_faceRect.right, srcDataObj.m_faceRect.bottom};
                int[] rolls = {0};
                APLFaceModel[] faceModelArray = new APLFaceModel[1];
                // The face model comes from the rect alone; the native call only supplies the
                // outline.
                faceModelArray[0] = new APLFaceModel(srcDataObj.m_faceRect);
                APLFaceDetection.FaceOutline(srcDataObj.m_srcImg, faceRects, rolls, 1, outlinePointList, context, userData);

                srcDataObj.m_faceSourceList = new ArrayList<>();
                // Bounded by both 1 and the list size, so an empty outline list gives an empty
                // result instead of an index error.
                for (int fi = 0; fi < 1 && fi < outlinePointList.size(); fi++) {
                    APLFaceOutline outline = APLFaceOutline.createWith(outlinePointList.get(fi));
                    APLFaceSourceImpl faceSource = APLFaceSourceImpl.createFaceSourceImpl(faceModelArray[fi], outline);
                    if(faceSource != null) {
                        srcDataObj.m_faceSourceList.add(faceSource);
                    }
                }
            }

            // Recycled only after the native calls, which received user data taken from this
            // wrapper.
            if(udWrapper != null) {
                udWrapper.recycle();
            }
        }

        @Override
        public void postResult(Object dataObj) {
            ProcessedDataObj srcDataObj = (ProcessedDataObj)dataObj;
            // A null listener fails this debug assert and is then skipped by the return below.
            DebugAssert.debug_NSParameterAssert(srcDataObj.m_listener != null);
            Object listener = srcDataObj.m_listener;
            if(listener == null)
                return;

            // The mode is chosen by m_faceRect, and the listener must be of the matching
            // interface; a mismatched listener gets no callback at all.
            if(srcDataObj.m_faceRect == null && listener instanceof FDResultListener) {
                FDResultListener fdListener = (FDResultListener)listener;
                if(srcDataObj.m_faceSourceList != null && srcDataObj.m_faceSourceList.size() > 0) {
                    fdListener.completion(APLProcessResultType.APLProcessResultType_Success, srcDataObj.m_faceSourceList);
                } else {
                    fdListener.completion(APLProcessResultType.APLProcessResultType_Fail, null);
                }
            } else if(srcDataObj.m_faceRect != null && listener instanceof AddFaceResultListener) {
                AddFaceResultListener addFaceListener = (AddFaceResultListener)listener;
                if(srcDataObj.m_faceSourceList != null && srcDataObj.m_faceSourceList.size() > 0) {
                    // Only the first source is reported, matching the single rect that was passed
                    // to FaceOutline.
                    addFaceListener.completion(APLProcessResultType.APLProcessResultType_Success, (srcDataObj.m_faceSourceList.get(0)));
                } else {
                    addFaceListener.completion(APLProcessResultType.APLProcessResultType_Fail, null);
                }
            }
        }
    }

    /**
     * One queued request, filled by the caller and then read and completed on the worker;
     * m_faceSourceList holds the output.
     */
    private static class ProcessedDataObj {
        Rect m_faceRect;  // not null: detect the given rect. null: detect faces of the whole image.
        RawImage m_srcImg;
        Object m_listener;

        ArrayList<APLFaceSource> m_faceSourceList;
    }

    private void init() {
        // Must run before detectFace or addFaceRect, because both call m_procThread.addData;
        // sharedInstance calls it right after construction.
        m_procThread = new ProcessThread(new FDProcessListener());
        m_procThread.start();

    }

    // java singleton with lazy loading
    private static APLFaceDetection s_instance = null;
    /**
     * The class-level lock makes construction and init happen once, even if several threads make
     * the first call together.
     */
    public static APLFaceDetection sharedInstance() {
        synchronized (APLFaceDetection.class) {
            if (s_instance == null) {
                s_instance = new APLFaceDetection();
                s_instance.init();
            }
        }

        return s_instance;
    }

    private APLFaceDetection() {
    }

    public void detectFace(RawImage srcImg, final FDResultListener fdResultListener) {
        DebugAssert.debug_MainThreadCall_Assert();
        if(fdResultListener == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }

        ProcessedDataObj dataObj =  new ProcessedDataObj();
        dataObj.m_faceRect = null;
        // The image reference is stored as given, so the caller must keep it valid until the
        // listener is called.
        dataObj.m_srcImg = srcImg;
        dataObj.m_listener = fdResultListener;
        m_procThread.addData(dataObj);
    }

    public void addFaceRect(Rect faceRect, RawImage srcImg, final AddFaceResultListener addFaceResultListener) {
        DebugAssert.debug_MainThreadCall_Assert();
        // A null listener, a null rect or an empty rect (zero width or height) is rejected before
        // queuing, and no listener is called.
        if(addFaceResultListener == null || faceRect == null || faceRect.isEmpty()) {
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }

        ProcessedDataObj dataObj =  new ProcessedDataObj();
        // Copied so that later changes to the caller's Rect do not reach the queued work.
        dataObj.m_faceRect = new Rect(faceRect);
        dataObj.m_srcImg = srcImg;
        dataObj.m_listener = addFaceResultListener;
        m_procThread.addData(dataObj);
    }

    /**
     * Context handed to the native calls; null when no resContentProvider is set.
     */
    private Context getOutlineInitContext() {
        APLMakeupAppProvide.APLResContentProvider resContentProvider = APLMakeupConfig.sharedInstance().resContentProvider;
        return  resContentProvider != null ? resContentProvider.getActivityContext() : null;
    }

    private UDWrapper getSpotlightPriData() {
        APLMakeupAppProvide.APLResContentProvider resContentProvider = APLMakeupConfig.sharedInstance().resContentProvider;
        return resContentProvider != null?resContentProvider.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_SPOTLIGHT):null;
    }

    // native
    private static native void FDProcess(RawImage srcImg, ArrayList<APLFaceModel> faceModelList, ArrayList<float[]> outlineList,
                                         Context context, UserData udWrapper);

    /**
     * Takes faceNum rects packed as four ints each, with one roll per face, and appends outline
     * point arrays to resultFloatBuffer.
     */
    public static native void FaceOutline(RawImage rawImage, int[] facerect, int[] roll, int faceNum,
                                          ArrayList<float[]> resultFloatBuffer, Context context, UserData udWrapper);
}
