/*
 * Connects the app to a native makeup and face-processing library. It installs a resource
 * provider, a face-validity rule and an eyeshadow/glitter splitting callback on the shared
 * APLMakeupConfig. The editing flow runs loadImage, which builds a SizedMakeupSession, then
 * createSession, whose asynchronous detection fills the static faceCount and posts Handler
 * messages; setCurrentFace, getFaceRects and isFaceLargeEnough read that shared state afterwards.
 * The one-shot detect helpers copy a bitmap into a temporary RawImage and session, and their
 * completion handlers destroy both after reporting. Template loaders resolve names through
 * resolveTemplateName, checking the download template directory first and usually falling back to
 * app assets.
 */
package app.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject;
import arcsoft.pssg.aplmakeupprocess.api.APLSeparationOfMakeupItem;
import arcsoft.pssg.aplmakeupprocess.api.APLTemplateResContentRequest;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingMask;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingProcessor;
import arcsoft.pssg.aplmakeupprocess.process.APLFaceDetection;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.Logger;
import com.jalsario.ai.R;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.ai.app.Flawless;
import com.jalsario.ai.photo.feature.main.bean.BrandTemplateTag;
import com.jalsario.ai.photo.feature.main.bean.FeatureMapTable;
import com.jalsario.ai.photo.feature.main.model.APLStyleIdentityImpl;

import face.analysis.FaceAnalyzer;
import face.analysis.FaceAttribute;
import face.analysis.FaceBox;
import face.analysis.FaceResult;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.makeup.MakeupSessionBase;
import app.makeup.SizedMakeupSession;
import app.state.AppInfo;
import app.state.AppPaths;
import app.style.StyleDownloadPlanner;
import app.log.EventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Most state is static, so every instance and every static helper share one makeup session, one
 * face session and one face count; release and reset each clear only part of it.
 */
public class MakeupEngine {
   private static final String TAG;
   private Context context;
   /**
    * ARGB_8888 copy of the image decoded by loadImage; the previous copy is recycled before it is
    * replaced, and again on release.
    */
   public static Bitmap previewBitmap;
   public static boolean enabled = true;
   /**
    * Cleared by createSession each time a new session is built.
    */
   public static boolean sessionValid;
   /**
    * Number of faces found by the last createSession detection. It is 0 after a failed detection,
    * reset or release, and it bounds setCurrentFace and sizes getFaceRects.
    */
   private static int faceCount;
   public static int currentFaceIndex;
   /**
    * Holds the age reported by FaceAnalyzer in updateCurrentFaceInfo; reset sets it back to 0.
    */
   public static int faceType;
   /**
    * Holds the ordinal of the gender reported by FaceAnalyzer in updateCurrentFaceInfo.
    */
   public static int faceShapeIndex;
   /**
    * Rectangle of the face picked by setCurrentFace; isFaceLargeEnough returns false while it is
    * null.
    */
   public static Rect currentFaceRect;
   /**
    * The shared APLMakeupConfig singleton, set up in the constructor; createSession builds
    * sessions from its factory.
    */
   APLMakeupConfig makeupConfig;
   /**
    * Wrapper that loadImage builds around the decoded image. createSession attaches the native
    * session to it and dereferences it, so loadImage must run first.
    */
   public static SizedMakeupSession faceSession;
   /**
    * Native session for the loaded image. Only one is kept, because createSession destroys the
    * previous session before creating a new one.
    */
   public static APLMakeupPublic.APLMakeupSession makeupSession;
   public static APLMattingMask mattingMask;
   public static APLMattingMask lastMattingMask;
   /**
    * Installed on the style-param converter by the constructor; it delegates to splitMakeupItems.
    */
   private final APLMakeupAppProvide.APLSplitMakeupItemForStyle splitMakeupCallback = (identity, item, list) -> splitMakeupItems(identity, item, list);
   /**
    * Serves the library's resource requests. Most loaders look for the resolved name in the
    * download template directory under AppInfo's files path and otherwise read an asset of the
    * same name. A null template name gives a null response.
    */
   private static final APLMakeupAppProvide.APLResContentProvider resContentProvider = new APLMakeupAppProvide.APLResContentProvider() {
      private APLResContentResponseObject.APLTemplateResContentResponse loadStickerTemplate(String templateName) {
         // getResourcePath yields the png or jpg under the template dir, or an empty path when
         // neither exists. The response is built whatever the read returns.
         RawImage image = new RawImage();
         image.readGeneralFile(MakeupEngine.getResourcePath(templateName), 18, 0, 0);
         return APLResContentResponseObject.APLTemplateResContentResponse.createWith(image);
      }

      private APLResContentResponseObject.APLContourTemplateResContentResponse loadBronzer(String templateName, String itemTag) {
         // Bronzer reuses the contour loader. The raw templateName is passed only so that
         // loadContourTemplate can null-check it.
         return this.loadContourTemplate(templateName, resolveTemplateName(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Bronzer, templateName, itemTag));
      }

      private APLResContentResponseObject.APLContourTemplateResContentResponse loadContour(boolean light, String templateName, String itemTag) {
         String resolvedName;
         // light selects the ContourLight type, otherwise ContourShadow. Both then load the image
         // and ini the same way.
         if (light) {
            resolvedName = resolveTemplateName(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourLight, templateName, itemTag);
         } else {
            resolvedName = resolveTemplateName(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourShadow, templateName, itemTag);
         }

         return this.loadContourTemplate(templateName, resolvedName);
      }

      private APLResContentResponseObject.APLContourTemplateResContentResponse loadContourTemplate(String templateName, String resolvedName) {
         // Returns null when the caller had no template name, before any file is touched.
         if (templateName == null) {
            return null;
         }
         AppInfo appInfo = AppInfo.INSTANCE;
         String iniPath = appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + ".ini";
         String imageName = resolvedName + ".jpg";
         RawImage image = new RawImage();
         byte[] headerData;
         byte[] iniData;
         boolean imageRead;
         // A downloaded jpg takes priority over the bundled asset of the same name. Both reads use
         // the same format and size arguments, so either source is decoded alike.
         if (FileToolkit.fileExists(appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + imageName)) {
            imageRead = image.readGeneralFile(appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + imageName, 19, 548, 755);
         } else {
            imageRead = image.readAssetFile(AIApplication.getInstance().getAssets(), imageName, 19, 548, 755);
         }

         // Header and ini bytes are read only when the image loaded. On failure the RawImage is
         // destroyed and all three parts are null, so the library gets a response object with no
         // content instead of null.
         if (imageRead) {
            headerData = FileToolkit.readBytes(AIApplication.getInstance(), "contour/foreheader.ini");
            if (FileToolkit.fileExists(iniPath)) {
               iniData = FileToolkit.readBytes(AIApplication.getInstance(), iniPath);
            } else {
               // With no downloaded ini, the bare resolved name is passed to FileToolkit.readBytes
               // instead of a full path.
               iniData = FileToolkit.readBytes(AIApplication.getInstance(), resolvedName + ".ini");
            }
         } else {
            image.destroyData();
            iniData = null;
            headerData = null;
            image = null;
         }

         return APLResContentResponseObject.APLContourTemplateResContentResponse.createWith(null, image, headerData, iniData);
      }

      private APLResContentResponseObject.APLContourTemplateResContentResponse loadEyeConcealer(boolean light, String templateName) {
         if (templateName == null) {
            return null;
         }
         // No item tag is passed, so the brand rules in resolveTemplateName see a null tag.
         String imageName = (light
                 ? resolveTemplateName(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyecolorConcealerLight, templateName, null)
                 : resolveTemplateName(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyecolorConcealerShadow, templateName, null)) + ".jpg";
         RawImage image = new RawImage();
         // The header always comes from the fixed concealer header file. The ini slot of the
         // response is always null, and the image read result is not used.
         byte[] headerData = FileToolkit.readBytes(this.getActivityContext(), "eye_concealer/foreheader.ini");
         if (FileToolkit.fileExists(AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + imageName)) {
            image.readGeneralFile(AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + imageName, 19, 548, 755);
         } else {
            image.readAssetFile(this.getActivityContext().getAssets(), imageName, 19, 548, 755);
         }

         return APLResContentResponseObject.APLContourTemplateResContentResponse.createWith(null, image, headerData, null);
      }

      private APLResContentResponseObject.APLFacePaint2TemplateResContentResponse loadFacePaint2(String templateName, String itemTag, APLMakeupAppProvide.APLResTemplateType type) {
         if (templateName == null) {
            return null;
         }
         String resolvedName = resolveTemplateName(type, templateName, itemTag);
         RawImage colorImage = new RawImage();
         RawImage maskImage = new RawImage();
         AppInfo appInfo = AppInfo.INSTANCE;
         byte[] iniData;
         // The downloaded ini decides the source for all three files. If it exists, the ini, the
         // _color.jpg and the _mask.jpg are all read from the download directory; otherwise all
         // three are read from assets. The colour image and the mask use different format codes,
         // as in the other paint loaders.
         if (FileToolkit.fileExists(appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + ".ini")) {
            String iniPath = appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + ".ini";
            String colorPath = appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + "_color.jpg";
            String maskPath = appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + "_mask.jpg";
            colorImage = new RawImage();
            maskImage = new RawImage();
            iniData = FileToolkit.readBytes(this.getActivityContext(), iniPath);
            colorImage.readGeneralFile(colorPath, 16, 0, 0);
            maskImage.readGeneralFile(maskPath, 19, 0, 0);
         } else {
            String iniName = resolvedName + ".ini";
            String colorName = resolvedName + "_color.jpg";
            String maskName = resolvedName + "_mask.jpg";
            colorImage.readAssetFile(this.getActivityContext().getAssets(), colorName, 16, 0, 0);
            maskImage.readAssetFile(this.getActivityContext().getAssets(), maskName, 19, 0, 0);
            iniData = FileToolkit.readBytes(this.getActivityContext(), iniName);
         }

         // Only missing ini bytes make the result null; the two images are created either way.
         return iniData != null ? APLResContentResponseObject.APLFacePaint2TemplateResContentResponse.createWith(colorImage, maskImage, iniData) : null;
      }

      private APLResContentResponseObject.APLWigTemplateResContentResponse loadWig(String templateName, String itemTag) {
         String baseName = templateName;
         if (TextUtils.isEmpty(templateName)) {
            return null;
         }
         boolean loaded = false;
         boolean downloaded;
         // A non-empty item tag marks a downloaded wig and keeps the name as given. Without a tag,
         // everything from the last '.' (char code 46) onward is dropped, so hair01.jpg becomes
         // hair01, and assets stay available as a fallback.
         if (!TextUtils.isEmpty(itemTag)) {
            downloaded = true;
         } else {
            int dotIndex = templateName.lastIndexOf(46);
            if (dotIndex > 0) {
               baseName = templateName.substring(0, dotIndex);
            }

            downloaded = false;
         }

         String imagePath = StyleDownloadPlanner.hairImagePath(baseName, downloaded);
         String maskPath = StyleDownloadPlanner.hairMaskPath(baseName, downloaded);
         String dataPath = StyleDownloadPlanner.hairDataPath(baseName, downloaded);
         RawImage image = new RawImage();
         RawImage maskImage = new RawImage();
         UserData data = new UserData();
         // The planner paths are used only when all three files exist. A downloaded wig with any
         // file missing gets no asset fallback: loaded stays false and the result is null.
         if (FileToolkit.fileExists(imagePath) && FileToolkit.fileExists(maskPath) && FileToolkit.fileExists(dataPath)) {
            image.readGeneralFile(imagePath, 0, 0, 0);
            maskImage.readGeneralFile(maskPath, 19, 0, 0);
            loaded = data.readFileData(null, dataPath);
         } else if (!downloaded) {
            String resolvedName = resolveTemplateName(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Wig, baseName, itemTag);
            String imageName = resolvedName + ".jpg";
            String maskName = resolvedName + "_mask.jpg";
            // The asset data name is the resolved name itself, while the image and mask add .jpg
            // and _mask.jpg.
            String dataName = resolvedName + "";
            image.readAssetFile(this.getActivityContext().getAssets(), imageName, 0, 0, 0);
            maskImage.readAssetFile(this.getActivityContext().getAssets(), maskName, 19, 0, 0);
            loaded = data.readFileData(this.getActivityContext().getAssets(), dataName);
         }

         // Success depends only on the user data read; the two image reads are not checked.
         return loaded ? APLResContentResponseObject.APLWigTemplateResContentResponse.createWith(image, maskImage, data) : null;
      }

      private APLResContentResponseObject.APLFacePaint2TemplateResContentResponse loadFacePaint(String templateName) {
         // Uses TemplatePaths for the key and the file names and has no asset fallback. Unless
         // hasAllFiles holds, nothing is read and the result is null.
         String templateKey = TemplatePaths.stripSuffix(templateName);
         if (TextUtils.isEmpty(templateKey)) {
            return null;
         }
         RawImage colorImage;
         RawImage maskImage;
         byte[] iniData;
         if (TemplatePaths.hasAllFiles(templateKey)) {
            colorImage = new RawImage();
            maskImage = new RawImage();
            iniData = FileToolkit.readBytes(this.getActivityContext(), TemplatePaths.resolvePath(TemplatePaths.iniFileName(templateKey)));
            colorImage.readGeneralFile(TemplatePaths.resolvePath(TemplatePaths.colorFileName(templateKey)), 16, 0, 0);
            maskImage.readGeneralFile(TemplatePaths.resolvePath(TemplatePaths.maskFileName(templateKey)), 19, 0, 0);
         } else {
            colorImage = null;
            maskImage = null;
            iniData = null;
         }

         return iniData != null ? APLResContentResponseObject.APLFacePaint2TemplateResContentResponse.createWith(colorImage, maskImage, iniData) : null;
      }

      private APLResContentResponseObject.APLFacePaint2TemplateResContentResponse loadHairDecoration(String templateName, String itemTag) {
         if (templateName == null) {
            return null;
         }
         // Same layout as loadFacePaint2, except the colour image is the resolved name plus .jpg
         // instead of _color.jpg.
         String resolvedName = resolveTemplateName(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_HairDecoration, templateName, itemTag);
         RawImage colorImage = new RawImage();
         RawImage maskImage = new RawImage();
         AppInfo appInfo = AppInfo.INSTANCE;
         byte[] iniData;
         if (FileToolkit.fileExists(appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + ".ini")) {
            String iniPath = appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + ".ini";
            String colorPath = appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + ".jpg";
            String maskPath = appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + "_mask.jpg";
            colorImage = new RawImage();
            maskImage = new RawImage();
            iniData = FileToolkit.readBytes(this.getActivityContext(), iniPath);
            colorImage.readGeneralFile(colorPath, 16, 0, 0);
            maskImage.readGeneralFile(maskPath, 19, 0, 0);
         } else {
            String iniName = resolvedName + ".ini";
            String colorName = resolvedName + ".jpg";
            String maskName = resolvedName + "_mask.jpg";
            colorImage.readAssetFile(this.getActivityContext().getAssets(), colorName, 16, 0, 0);
            maskImage.readAssetFile(this.getActivityContext().getAssets(), maskName, 19, 0, 0);
            iniData = FileToolkit.readBytes(this.getActivityContext(), iniName);
         }

         return iniData != null ? APLResContentResponseObject.APLFacePaint2TemplateResContentResponse.createWith(colorImage, maskImage, iniData) : null;
      }

      private APLResContentResponseObject.APLFaceShapeTemplateResContentResponse loadFaceShape(String templateName, String itemTag, APLMakeupAppProvide.APLResTemplateType type) {
         if (templateName == null) {
            return null;
         }
         String resolvedName = resolveTemplateName(type, templateName, itemTag);
         RawImage image = new RawImage();
         AppInfo appInfo = AppInfo.INSTANCE;
         // Face shapes are png files read with the face-shape-specific methods for both sources.
         // The response is built even if the read fails.
         if (FileToolkit.fileExists(appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + ".png")) {
            image.readGeneralFileForFaceshape(appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + ".png", 18, 0, 0);
         } else {
            String imageName = resolvedName + ".png";
            image.readFaceShapeAssetFile(this.getActivityContext().getAssets(), imageName, 18, 0, 0);
         }

         return APLResContentResponseObject.APLFaceShapeTemplateResContentResponse.createWith(image);
      }

      private APLResContentResponseObject.APLRealHairNormalColorTemplateResContentResponse loadHairColorNormal(String templateName, String itemTag) {
         if (templateName == null) {
            return null;
         }
         String resolvedName = resolveTemplateName(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_HairColorNormal, templateName, itemTag);
         // Hair colour images are jpg files read with format 0; a downloaded file wins over the
         // asset.
         String imagePath = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + ".jpg";
         RawImage image = new RawImage();
         if (FileToolkit.fileExists(imagePath)) {
            image.readGeneralFile(imagePath, 0, 0, 0);
         } else {
            image.readAssetFile(AIApplication.getInstance().getAssets(), resolvedName + ".jpg", 0, 0, 0);
         }

         return APLResContentResponseObject.APLRealHairNormalColorTemplateResContentResponse.createWith(image);
      }

      private APLResContentResponseObject.APLRealHairRainbowColorTemplateResContentResponse loadHairColorRainbow(String templateName, String itemTag) {
         if (templateName == null) {
            return null;
         }
         String resolvedName = resolveTemplateName(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_HairColorRainbow, templateName, itemTag);
         String imagePath = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + ".jpg";
         RawImage image = new RawImage();
         if (FileToolkit.fileExists(imagePath)) {
            image.readGeneralFile(imagePath, 0, 0, 0);
         } else {
            image.readAssetFile(AIApplication.getInstance().getAssets(), resolvedName + ".jpg", 0, 0, 0);
         }

         // The rainbow response is given the image and null for its second argument.
         return APLResContentResponseObject.APLRealHairRainbowColorTemplateResContentResponse.createWith(image, null);
      }

      @Override
      public Context getActivityContext() {
         // The application context is used for every asset and file read in this provider.
         return AIApplication.getInstance();
      }

      @Override
      public APLMakeupAppProvide.APLResContentResponse loadResContentByRequest(APLMakeupAppProvide.APLResContentRequest request) {
         // The request must be an APLTemplateResContentRequest; any other request type throws
         // ClassCastException at this cast.
         APLTemplateResContentRequest templateRequest = (APLTemplateResContentRequest) request;
         // Dispatch on the ordinal of the requested template type
         switch (templateRequest.resTemplateType().ordinal()) {
            // Case labels are raw ordinals of the request's template type, so they follow that
            // enum's declaration order. Unlisted ordinals fall to the default and return null, and
            // two ordinals share the sticker loader.
            case 36:
               return this.loadFacePaint(templateRequest.templateIdentity());
            case 13:
               return this.loadFacePaint2(templateRequest.templateIdentity(), templateRequest.itemTag(), templateRequest.resTemplateType());
            case 16:
               return this.loadFaceShape(templateRequest.templateIdentity(), templateRequest.itemTag(), templateRequest.resTemplateType());
            case 26:
               return this.loadWig(templateRequest.templateIdentity(), templateRequest.itemTag());
            case 40:
               return this.loadHairDecoration(templateRequest.templateIdentity(), templateRequest.itemTag());
            case 31:
               return this.loadHairColorNormal(templateRequest.templateIdentity(), templateRequest.itemTag());
            case 32:
               return this.loadHairColorRainbow(templateRequest.templateIdentity(), templateRequest.itemTag());
            case 27:
               return this.loadContour(true, templateRequest.templateIdentity(), templateRequest.itemTag());
            case 28:
               return this.loadContour(false, templateRequest.templateIdentity(), templateRequest.itemTag());
            case 41:
               return this.loadBronzer(templateRequest.templateIdentity(), templateRequest.itemTag());
            case 34:
               return this.loadEyeConcealer(true, templateRequest.templateIdentity());
            case 35:
               return this.loadEyeConcealer(false, templateRequest.templateIdentity());
            case 42:
            case 43:
               return this.loadStickerTemplate(templateRequest.templateIdentity());
            default:
               return null;
         }
      }

      @Override
      public String getResDir(APLMakeupAppProvide.APLResTemplateType type) {
         // No directory is supplied for any type.
         return null;
      }

      @Override
      public APLMakeupAppProvide.APLWigControlPoints loadWigControlPointsBySampleId(String sampleId, String itemTag, int index) {
         return null;
      }

      @Override
      public UDWrapper loadResContentByType(APLMakeupAppProvide.APLResContentType type) {
         UDWrapper wrapper;
         AssetManager assets = AIApplication.getInstance().getAssets();
         // Each known content type maps to one fixed asset under data/, and every other type
         // returns null.
         switch (type) {
            case APLResContentType_OutlineModelData:
               wrapper = UDWrapper.createWith(assets, "data/outline.dat");
               break;
            case APLResContentType_RealHairData:
               wrapper = UDWrapper.createWith(assets, "data/realhair.dat");
               break;
            case APLResContentType_FP3DModelData:
               wrapper = UDWrapper.createWith(assets, "data/i16FaceModel.data");
               break;
            case APLResContentType_FacePaintData:
               wrapper = UDWrapper.createWith(assets, "data/face_paint.dat");
               break;
            case APLResContentType_ContourData:
               wrapper = UDWrapper.createWith(assets, "data/contour_presentation.dat");
               break;
            case APLResContentType_SPOTLIGHT:
               wrapper = UDWrapper.createWith(assets, "data/spotlight.dat");
               break;
            default:
               wrapper = null;
               break;
         }

         return wrapper;
      }

      @Override
      public byte[] loadManuContourData(APLMakeupAppProvide.APLManuContourType type) {
         // Any type other than Highlight, including null, gets the shadow file.
         if (APLMakeupAppProvide.APLManuContourType.APLManuContourType_Highlight == type) {
            return FileToolkit.readBytes(AIApplication.getInstance(), "contour/contour_lighting.ini");
         }

         return FileToolkit.readBytes(AIApplication.getInstance(), "contour/contour_shadow.ini");
      }

      @Override
      public byte[] loadManuPaintData() {
         return FileToolkit.readBytes(AIApplication.getInstance(), "eye_concealer/EyeColorConcealer.ini");
      }

      @Override
      public UserData loadResTemplateDataBy(APLMakeupAppProvide.APLResTemplateType type, String templateName, String itemTag) {
         // A downloaded file at the resolved name is read first, otherwise the asset of that name.
         // A null resolved name returns null without reading anything.
         String resolvedName = resolveTemplateName(type, templateName, itemTag);
         UserData data;
         if (resolvedName != null) {
            data = new UserData();
            AppInfo appInfo = AppInfo.INSTANCE;
            if (FileToolkit.fileExists(appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + "")) {
               data.readFileData(null, appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + "");
            } else if (FileToolkit.fileExists(appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + "")) {
               data.readFileData(null, appInfo.getFilesPath() + "/.com.jalsario.ai/.download/template/" + resolvedName + "");
            } else {
               String assetName = resolvedName + "";
               data.readFileData(AIApplication.getInstance().getAssets(), assetName);
            }
         } else {
            data = null;
         }

         // A null UserData stays null, and one whose size is 0, for example because no source had
         // the file, is also turned into null.
         return data == null || data.getDataSize() != 0 ? data : null;
      }

      @Override
      public byte[] loadStyleParamData(APLMakeupAppProvide.APLStyleIdentity identity, APLMakeupAppProvide.APLStyleParamDataFormat format) {
         // Only identities built by this app carry m_key and contentByte; any other identity gets
         // null.
         if (!(identity instanceof APLStyleIdentityImpl)) {
            return null;
         }
         APLStyleIdentityImpl styleIdentity = (APLStyleIdentityImpl) identity;
         if (format == null) {
            return null;
         }
         if (TextUtils.isEmpty(styleIdentity.m_key)) {
            return null;
         }
         // The format comes from the key: a key containing .txt sets 1, and any other key sets 3.
         // It is set before the data is fetched, so the format changes even if the later read
         // yields null.
         if (styleIdentity.m_key.contains(".txt")) {
            format.setDataFormat(1);
         } else {
            format.setDataFormat(3);
         }

         // Inline content takes priority over reading m_key as a file.
         byte[] contentByte = styleIdentity.contentByte;
         if (contentByte != null) {
            return contentByte;
         }

         return FileToolkit.readBytes(AIApplication.getInstance(), styleIdentity.m_key);
      }

      @Override
      public String getStickerResPathBy(APLMakeupAppProvide.APLResPathType type, String name) {
         return null;
      }
   };
   /**
    * Face filter handed to the library through the config; it delegates to isFaceValid.
    */
   static APLMakeupAppProvide.APLMakeupDecideValidFaceConfig validFaceConfig = source -> isFaceValid(source);

   /**
    * Splits an untagged eyeshadow or glitter item into the upper and lower items listed in the
    * feature map, keyed by the template name with .ini removed. It returns true once a map entry
    * is found, even if neither half is added. Other item types, tagged items and templates missing
    * from the map return false.
    */
   private static boolean splitMakeupItems(APLMakeupAppProvide.APLStyleIdentity identity, APLSeparationOfMakeupItem item, ArrayList<APLSeparationOfMakeupItem> items) {
      if (item.itemType() == APLMakeupItemType.APLMakeupItemType_Eyeshadow && TextUtils.isEmpty(item.tagString())) {
         FeatureMapTable.EyeshadowBean eyeshadow = FeatureMapLoader.getInstance().getFeatureMap().getEyeshadow().get(item.template().replace(".ini", ""));
         if (eyeshadow != null) {
            FeatureMapTable.EyeshadowBean.UpperBean upper = eyeshadow.getUpper();
            if (upper != null && upper.getTemplate() != null) {
               String upperTemplate = upper.getTemplate() + ".ini";
               List<Integer> colorIndex = upper.getColorIndex();
               if (!TextUtils.isEmpty(upperTemplate)) {
                  ArrayList<APLMakeupColorParamItemImpl> colorParams = item.getColorParams();
                  if (colorParams != null) {
                     APLSeparationOfMakeupItem upperItem = new APLSeparationOfMakeupItem(APLMakeupItemType.APLMakeupItemType_EyeshadowUpper, upperTemplate, item.tagString());
                     // Colour params are remapped through the map's colorIndex list, and an index
                     // past the end copies the first colour at intensity 0. With 2 params and
                     // colorIndex [1, 5], entry one copies param 1 with its intensity and entry
                     // two copies param 0 at intensity 0. With no colorIndex, copyColorParams is
                     // not called.
                     if (colorIndex != null) {
                        ArrayList<APLMakeupColorParamItemImpl> upperColors = new ArrayList<>();
                        for (Integer index : colorIndex) {
                           APLMakeupColorParamItemImpl color = new APLMakeupColorParamItemImpl();
                           if (index >= colorParams.size()) {
                              color.initWithColorValue(colorParams.get(0).getColorValue(), 0);
                           } else {
                              color.initWithColorValue(colorParams.get(index).getColorValue(), colorParams.get(index).getIntensity());
                           }

                           upperColors.add(color);
                        }

                        upperItem.copyColorParams(upperColors);
                     }

                     items.add(upperItem);
                  }
               }
            }

            // The lower half repeats the upper half's steps, with EyeshadowLower as its item type.
            FeatureMapTable.EyeshadowBean.LowerBean lower = eyeshadow.getLower();
            if (lower != null && lower.getTemplate() != null) {
               String lowerTemplate = lower.getTemplate() + ".ini";
               List<Integer> colorIndex = lower.getColorIndex();
               if (!TextUtils.isEmpty(lowerTemplate)) {
                  ArrayList<APLMakeupColorParamItemImpl> colorParams = item.getColorParams();
                  if (colorParams != null) {
                     APLSeparationOfMakeupItem lowerItem = new APLSeparationOfMakeupItem(APLMakeupItemType.APLMakeupItemType_EyeshadowLower, lowerTemplate, item.tagString());
                     if (colorIndex != null) {
                        ArrayList<APLMakeupColorParamItemImpl> lowerColors = new ArrayList<>();
                        for (Integer index : colorIndex) {
                           APLMakeupColorParamItemImpl color = new APLMakeupColorParamItemImpl();
                           if (index >= colorParams.size()) {
                              color.initWithColorValue(colorParams.get(0).getColorValue(), 0);
                           } else {
                              color.initWithColorValue(colorParams.get(index).getColorValue(), colorParams.get(index).getIntensity());
                           }

                           lowerColors.add(color);
                        }

                        lowerItem.copyColorParams(lowerColors);
                     }

                     items.add(lowerItem);
                  }
               }
            }

            return true;
         }
      } else if (item.itemType() == APLMakeupItemType.APLMakeupItemType_Glitter && TextUtils.isEmpty(item.tagString())) {
         FeatureMapTable.GlitterBean glitter = FeatureMapLoader.getInstance().getFeatureMap().getGlitter().get(item.template().replace(".ini", ""));
         if (glitter != null) {
            FeatureMapTable.GlitterBean.UpperBean upper = glitter.getUpper();
            if (upper != null && upper.getTemplate() != null) {
               String upperTemplate = upper.getTemplate() + ".ini";
               if (!TextUtils.isEmpty(upperTemplate)) {
                  items.add(new APLSeparationOfMakeupItem(APLMakeupItemType.APLMakeupItemType_GlitterUpper, upperTemplate, item.tagString()));
               }
            }

            FeatureMapTable.GlitterBean.LowerBean lower = glitter.getLower();
            if (lower != null && lower.getTemplate() != null) {
               String lowerTemplate = lower.getTemplate() + ".ini";
               if (!TextUtils.isEmpty(lowerTemplate)) {
                  items.add(new APLSeparationOfMakeupItem(APLMakeupItemType.APLMakeupItemType_GlitterLower, lowerTemplate, item.tagString()));
               }
            }

            return true;
         }
      }

      return false;
   }

   /**
    * A rect counts as too small when its right or bottom edge is at most 60, or its width or
    * height is at most 60. For example, (100,100,150,300) fails on width 50, while
    * (100,100,200,220) passes with width 100 and height 120.
    */
   public static boolean isRectTooSmall(int left, int top, int right, int bottom) {
      return right <= 60 || bottom <= 60 || right - left <= 60 || bottom - top <= 60;
   }

   /**
    * Native library init is guarded by Flawless.bIntial, so it is skipped while that flag is set.
    * The config is a shared singleton, so every engine instance writes the same fields. Only the
    * constructor installs the split callback; getConfig leaves it as it is.
    */
   public MakeupEngine() {
      this.context = AIApplication.getInstance();
      if (!Flawless.bIntial) {
         Flawless.initLib(this.context.getAssets());
      }

      this.makeupConfig = APLMakeupConfig.sharedInstance();
      this.makeupConfig.resContentProvider = resContentProvider;
      this.makeupConfig.originalStyleIdentity = APLStyleIdentityImpl.originalStyleIdentity();
      this.makeupConfig.decideValidFaceConfig = validFaceConfig;
      this.makeupConfig.styleParamCompatibleConverter.setSplitMakeupItemCallback(this.splitMakeupCallback);
   }

   /**
    * Strips the extension, then adds a brand/ prefix when the brand rules apply. Empty names
    * become none.ini and resolve to none, and a dot at index 0 is not treated as an extension.
    * Types not listed in the switch keep resolvedName null.
    */
   public static String resolveTemplateName(APLMakeupAppProvide.APLResTemplateType type, String templateName, String itemTag) {
      if (TextUtils.isEmpty(templateName)) {
         templateName = "none.ini";
      }

      String resolvedName = null;
      int dotIndex = templateName.lastIndexOf(46);
      if (dotIndex > 0) {
         templateName = templateName.substring(0, dotIndex);
      }

      // Each listed type yields the stripped name unchanged; the switch only decides which types
      // get a non-null name.
      switch (type) {
         case APLResTemplateType_Earring:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_HairDecoration:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_Blush:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_Eyeshadow:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_Glitter:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_Eyelash_Upper:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_Eyelash_Lower:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_Eyeline_Upper:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_Eyeline_Lower:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_Eyebrow:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_IrisColor:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_ColorEyeline_Upper:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_ColorEyeline_Lower:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_FacePaint:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_FacePaint2:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_CatchLight:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_Wig:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_HairColorNormal:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_HairColorRainbow:
            if (!TextUtils.isEmpty(itemTag)) {
               resolvedName = "" + templateName;
               break;
            }
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_LipTattoo:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_FaceShape:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_EyeshadowUpper:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_EyeshadowLower:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_GlitterUpper:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_GlitterLower:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_ContourLight:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_ContourShadow:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_Bronzer:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_EyecolorConcealerLight:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_EyecolorConcealerShadow:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_Spotlight2dSticker:
            resolvedName = "" + templateName;
            break;
         case APLResTemplateType_Reflection:
            resolvedName = "" + templateName;
            break;
         default:
            break;
      }

      BrandTemplateTag brandTag = StyleDownloadPlanner.parseBrandTag(itemTag);
      // Upper and lower names test brand features 1 and 2. By Java precedence the test is
      // (brandTag != null && hasFeature) || isBrandOnlyTemplate. Trace: eye_upper.ini with a tag
      // that lacks feature 1 and no brand-only match returns eye_upper; with feature 1 it returns
      // brand/eye_upper.
      if (resolvedName != null && resolvedName.contains("_upper")) {
         if (brandTag != null && StyleDownloadPlanner.hasFeature(brandTag, 1) || StyleDownloadPlanner.isBrandOnlyTemplate(brandTag, templateName)) {
            return "brand/" + resolvedName;
         }

         return resolvedName;
      }

      if (resolvedName != null && resolvedName.contains("_lower")) {
         if (brandTag != null && StyleDownloadPlanner.hasFeature(brandTag, 2) || StyleDownloadPlanner.isBrandOnlyTemplate(brandTag, templateName)) {
            return "brand/" + resolvedName;
         }

         return resolvedName;
      }

      // Any other name gets the prefix whenever a brand tag parses or the template is brand-only.
      // blush01.ini with no parsed tag and no brand-only match returns blush01.
      if (brandTag == null && !StyleDownloadPlanner.isBrandOnlyTemplate(brandTag, templateName)) {
         return resolvedName;
      }

      return "brand/" + resolvedName;
   }

   /**
    * Posts 261 first, and posts 2 only after faceCount is updated, so a handler reacting to 2
    * reads the new count. On success the count comes from the static makeupSession, and the face
    * sessions of the wrapper are initialised.
    */
   private void onSessionFaceDetected(Handler handler, SizedMakeupSession session, APLMakeupPublic.APLProcessResultType resultType) {
      this.sendMessage(261, handler);
      if (resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success) {
         faceCount = makeupSession.getFaceCount();
         session.initFaceSessions();
      } else {
         faceCount = 0;
      }

      this.sendMessage(2, handler);
   }

   private static boolean isFaceValid(APLMakeupPublic.APLFaceSource source) {
      // Rejects a roll strictly between 60 and 300: rolls of 45 or 330 pass and 90 fails. A face
      // that passes must also clear isRectTooSmall.
      if (source.getRollDegree() > 60 && source.getRollDegree() < 300) {
         return false;
      }
      Rect faceRect = source.getFaceRect();
      return !isRectTooSmall(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom);
   }

   private void sendMessage(int what, Handler handler) {
      // Messages are dropped when no handler was given.
      if (handler != null) {
         handler.obtainMessage(what).sendToTarget();
      }
   }

   /**
    * Needs makeupSession and faceSession set, since both are dereferenced. It runs FaceAnalyzer on
    * the current face's pose, rect and key points over the wrapper's input image. faceType and
    * faceShapeIndex keep their old values when no attribute comes back.
    */
   public static void updateCurrentFaceInfo() {
      APLMakeupPublic.APLMakeupFaceSession currentFace = makeupSession.getCurrentFaceSession();
      if (currentFace != null) {
         FaceBox faceBox = FaceBox.create(currentFace.getRollDegree(), currentFace.getPitchDegree(), currentFace.getYawDegree(), currentFace.getFaceRect(), currentFace.getAllKeyPoints());
         FaceAnalyzer analyzer = FaceAnalyzer.create(false);
         ArrayList<FaceBox> faceBoxes = new ArrayList<>();
         faceBoxes.add(faceBox);
         ArrayList<FaceResult> results = analyzer.detectFaces(faceSession.getInputImage(), faceBoxes);
         if (results != null && !results.isEmpty() && results.get(0) != null && results.get(0).getAttribute() != null) {
            FaceAttribute attribute = results.get(0).getAttribute();
            faceType = attribute.getAge();
            faceShapeIndex = attribute.getGender().ordinal();
         }

         analyzer.release();
      }
   }

   /**
    * Reapplies the face rule, the provider and the original style identity to the shared config,
    * so the static detection helpers work without an engine instance. The split callback is left
    * untouched.
    */
   public static APLMakeupConfig getConfig() {
      APLMakeupConfig config = APLMakeupConfig.sharedInstance();
      config.decideValidFaceConfig = validFaceConfig;
      config.resContentProvider = resContentProvider;
      config.originalStyleIdentity = APLStyleIdentityImpl.originalStyleIdentity();
      return config;
   }

   /**
    * True only with exactly one face, a live session and a currentFaceRect whose width or height
    * covers at least a quarter of the faceSession image. A 300-pixel-wide face in a
    * 1000-pixel-wide image gives 0.3 and passes; a 200 by 200 face in a 1000 by 1000 image gives
    * 0.2 and fails.
    */
   public static boolean isFaceLargeEnough() {
      boolean large = false;
      if (faceCount == 1 && makeupSession != null) {
         Rect faceRect = currentFaceRect;
         if (faceRect != null && (faceRect.width() * 1.0F / faceSession.getImageWidth() >= 0.25F || currentFaceRect.height() * 1.0F / faceSession.getImageHeight() >= 0.25F)) {
            large = true;
         }
      }

      return large;
   }

   public static void detectFaceCount(Bitmap bitmap, Function2<Boolean, Integer, Unit> callback) {
      // A recycled bitmap reports (false, 0) at once without creating a session.
      if (bitmap.isRecycled()) {
         callback.invoke(Boolean.FALSE, 0);
         return;
      }
      APLMakeupConfig config = getConfig();
      // Pixels are copied into the RawImage before the intermediate bitmap from makeEvenSize is
      // recycled. The caller's own bitmap is not recycled here.
      Bitmap evenBitmap = BitmapUtil.makeEvenSize(bitmap);
      RawImage image = RawImage.createBy(evenBitmap.getWidth(), evenBitmap.getHeight(), 5);
      image.copyBitmap(evenBitmap);
      if (evenBitmap != bitmap) {
         ImageUtils.recycleBitmap(evenBitmap);
      }

      APLMakeupPublic.APLMakeupSession session = config.makeupFactory().createMakeupSessionWith(image, null);
      session.detectFaceWithCompletion(type -> onFaceCountResult(session, image, callback, type));
   }

   public static int getFaceCount() {
      return faceCount;
   }

   public static void detectFaceInfo(Bitmap bitmap, Consumer<MaskData> consumer) {
      APLMakeupConfig config = getConfig();
      // The original dimensions are captured before makeEvenSize, so the mask can be scaled back
      // to the caller's bitmap size.
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      Bitmap evenBitmap = BitmapUtil.makeEvenSize(bitmap);
      RawImage image = RawImage.createBy(evenBitmap.getWidth(), evenBitmap.getHeight(), 5);
      image.copyBitmap(evenBitmap);
      if (evenBitmap != bitmap) {
         ImageUtils.recycleBitmap(evenBitmap);
      }

      APLMakeupPublic.APLMakeupSession session = config.makeupFactory().createMakeupSessionWith(image, null);
      session.detectFaceWithCompletion(type -> onFaceInfoDetected(session, image, consumer, width, height, type));
   }

   /**
    * With success and at least one face, the soft-skin mask is converted to ALPHA_8, then resized
    * to the original size with black and white colours. It is paired with the current face's key
    * points and with the face count as the level. The native mask and its intermediate bitmap are
    * freed after the consumer returns.
    */
   private static void onFaceInfoDetected(APLMakeupPublic.APLMakeupSession session, RawImage image, Consumer<MaskData> consumer, int width, int height, APLMakeupPublic.APLProcessResultType resultType) {
      if (resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success) {
         int count = session.getFaceCount();
         if (count > 0) {
            MaskData maskData = new MaskData();
            RawImage softskinMask = session.detectSoftskinMask();
            // This early return destroys the session and the image itself, because it skips the
            // shared cleanup at the end.
            if (softskinMask == null) {
               session.destroySelf();
               image.destroyData();
               consumer.accept(null);
               return;
            }

            Bitmap maskBitmap = softskinMask.resample2JavaBmp(Bitmap.Config.ALPHA_8);
            maskData.setBitmap(BitmapUtil.resizeWithColor(maskBitmap, width, height, Color.BLACK, Color.WHITE));
            maskData.setPoints(session.getCurrentFaceSession().getAllKeyPoints());
            maskData.setLevel(count);
            consumer.accept(maskData);
            ImageUtils.recycleBitmap(maskBitmap);
            softskinMask.destroyData();
         } else {
            consumer.accept(null);
         }
      } else {
         consumer.accept(null);
      }

      session.destroySelf();
      image.destroyData();
   }

   /**
    * Uses the same temporary-session pattern as detectFaceCount; onFaceRectResult reports the rect
    * and frees the session.
    */
   public static void detectFaceRect(Bitmap bitmap, Consumer<Rect> consumer) {
      APLMakeupConfig config = getConfig();
      Bitmap evenBitmap = BitmapUtil.makeEvenSize(bitmap);
      RawImage image = RawImage.createBy(evenBitmap.getWidth(), evenBitmap.getHeight(), 5);
      image.copyBitmap(evenBitmap);
      if (evenBitmap != bitmap) {
         ImageUtils.recycleBitmap(evenBitmap);
      }

      APLMakeupPublic.APLMakeupSession session = config.makeupFactory().createMakeupSessionWith(image, null);
      session.detectFaceWithCompletion(type -> onFaceRectResult(session, consumer, image, type));
   }

   public static void detectFaceRects(Bitmap bitmap, Consumer<List<Rect>> consumer) {
      APLMakeupConfig config = getConfig();
      Bitmap evenBitmap = BitmapUtil.makeEvenSize(bitmap);
      RawImage image = RawImage.createBy(evenBitmap.getWidth(), evenBitmap.getHeight(), 5);
      image.copyBitmap(evenBitmap);
      if (evenBitmap != bitmap) {
         ImageUtils.recycleBitmap(evenBitmap);
      }

      APLMakeupPublic.APLMakeupSession session = config.makeupFactory().createMakeupSessionWith(image, null);
      session.detectFaceWithCompletion(type -> onFaceRectsDetected(session, consumer, image, type));
   }

   /**
    * Reports null rather than an empty list when no face is found or detection fails.
    */
   private static void onFaceRectsDetected(APLMakeupPublic.APLMakeupSession session, Consumer<List<Rect>> consumer, RawImage image, APLMakeupPublic.APLProcessResultType resultType) {
      if (resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success) {
         int count = session.getFaceCount();
         if (count > 0) {
            List<Rect> faceRects = new ArrayList<>();
            for (int index = 0; index < count; index++) {
               faceRects.add(session.getFaceRectAtIndex(index));
            }

            consumer.accept(faceRects);
         } else {
            consumer.accept(null);
         }
      } else {
         consumer.accept(null);
      }

      session.destroySelf();
      image.destroyData();
   }

   /**
    * The count is read before destroySelf and is passed even when detection failed, so callers
    * must check the boolean before trusting it.
    */
   private static void onFaceCountResult(APLMakeupPublic.APLMakeupSession makeupSession, RawImage rawImage, Function2<Boolean, Integer, Unit> callback, APLMakeupPublic.APLProcessResultType resultType) {
      boolean success = resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success;
      int count = makeupSession.getFaceCount();
      makeupSession.destroySelf();
      rawImage.destroyData();
      callback.invoke(success, count);
   }

   private static void onFaceIndexResult(APLMakeupPublic.APLMakeupSession makeupSession, RawImage rawImage, Function1<Integer, Unit> callback, APLMakeupPublic.APLProcessResultType resultType) {
      // 忽略结果类型，直接根据人脸数决定返回值
      int count = makeupSession.getFaceCount();
      int faceIndex;
      // The callback gets -1, with a toast, for no face, for several faces, or for one face under
      // a quarter of the image in both width and height. Otherwise it gets detectFaceType's value,
      // which is an age or 0.
      if (count <= 0) {
         EventLogger.getInstance().showToast(R.string.noFaceDetected);
         faceIndex = -1;
      } else if (count > 1) {
         EventLogger.getInstance().showToast(R.string.moreThanOneFaceDetected);
         faceIndex = -1;
      } else {
         Rect faceRect = makeupSession.getCurrentFaceSession().getFaceRect();
         boolean widthLarge = faceRect.width() * 1.0F / rawImage.imageWidth() >= 0.25F;
         boolean heightLarge = faceRect.height() * 1.0F / rawImage.imageHeight() >= 0.25F;
         if (widthLarge || heightLarge) {
            faceIndex = detectFaceType(makeupSession.getCurrentFaceSession(), rawImage);
         } else {
            EventLogger.getInstance().showToast(R.string.time_machine_warning_message);
            faceIndex = -1;
         }
      }

      makeupSession.destroySelf();
      rawImage.destroyData();
      callback.invoke(faceIndex);
   }

   /**
    * Passes the current face's rect, or null when detection failed or found nothing, then frees
    * the session and the image.
    */
   private static void onFaceRectResult(APLMakeupPublic.APLMakeupSession makeupSession, Consumer<Rect> consumer, RawImage rawImage, APLMakeupPublic.APLProcessResultType resultType) {
      if (resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success) {
         if (makeupSession.getFaceCount() > 0) {
            consumer.accept(makeupSession.getCurrentFaceSession().getFaceRect());
         } else {
            consumer.accept(null);
         }
      } else {
         consumer.accept(null);
      }

      makeupSession.destroySelf();
      rawImage.destroyData();
   }

   /**
    * Uses the shared APLFaceDetection detector instead of a makeup session. The decoded bitmap and
    * the RawImage are released in the callback, not here.
    */
   public void detectFaceCountFromFile(String path, Consumer<Integer> consumer) {
      Bitmap bitmap = BitmapUtil.decodeOrientedFile(path);
      Bitmap evenBitmap = BitmapUtil.makeEvenSize(bitmap);
      RawImage image = RawImage.createBy(evenBitmap.getWidth(), evenBitmap.getHeight(), 5);
      image.copyBitmap(evenBitmap);
      if (evenBitmap != bitmap) {
         ImageUtils.recycleBitmap(evenBitmap);
      }

      APLFaceDetection.sharedInstance().detectFace(image, (type, faces) -> onFaceCountDetected(image, bitmap, consumer, type, faces));
   }

   private static void onFaceCountDetected(RawImage image, Bitmap bitmap, Consumer<Integer> consumer, APLMakeupPublic.APLProcessResultType resultType, ArrayList<?> faces) {
      image.destroyData();
      ImageUtils.recycleBitmap(bitmap);
      // A null face list counts as 0.
      consumer.accept(faces != null ? faces.size() : 0);
   }

   /**
    * Takes ownership of image: the callback destroys it, so the caller must not use it afterwards.
    */
   public void checkLargeFace(RawImage image, Consumer<Boolean> consumer) {
      APLFaceDetection.sharedInstance().detectFace(image, (type, faces) -> onLargeFaceChecked(image, consumer, type, faces));
   }

   private static void onLargeFaceChecked(RawImage image, Consumer<Boolean> consumer, APLMakeupPublic.APLProcessResultType resultType, ArrayList<?> faces) {
      boolean large = false;
      // Applies the quarter-size rule of isFaceLargeEnough to the single detected face and the
      // passed image; any count other than one gives false.
      if (faces != null && faces.size() == 1) {
         Rect faceRect = ((APLMakeupPublic.APLFaceSource) faces.get(0)).getFaceRect();
         if (faceRect.width() * 1.0F / image.imageWidth() >= 0.25F || faceRect.height() * 1.0F / image.imageHeight() >= 0.25F) {
            large = true;
         }
      }

      image.destroyData();
      consumer.accept(large);
   }

   /**
    * Each stage has its own try block, so an exception in one stage does not stop the later ones
    * from running.
    */
   public void release() {
      try {
         MakeupSessionBase session = faceSession;
         if (session != null) {
            session.release();
            faceSession = null;
         }

         faceCount = 0;
         ImageUtils.recycleBitmap(previewBitmap);
      } catch (Exception e) {
         Logger.logInfo(TAG, "data uninit() exception: " + e.getLocalizedMessage());
      }

      try {
         if (makeupSession != null) {
            makeupSession.destroySelf();
            makeupSession = null;
         }
      } catch (Exception e) {
         Logger.logInfo(TAG, "MkpSession destroySelf() exception: " + e.getLocalizedMessage());
      }

      try {
         System.gc();
      } catch (Exception e) {
         Logger.logInfo(TAG, "System.gc() exception: " + e.getLocalizedMessage());
      }
   }

   public static String getTemplateDir() {
      return AppPaths.templateDir;
   }

   /**
    * Prefers a png over a jpg with the same base name in the template dir, and returns an empty
    * string when neither exists.
    */
   public static String getResourcePath(String name) {
      String baseName = ImageUtils.stripImageExtension(name);
      String pngPath = getTemplateDir() + baseName + ".png";
      if (FileToolkit.fileExists(pngPath)) {
         return pngPath;
      }

      String jpgPath = getTemplateDir() + baseName + ".jpg";
      return !FileToolkit.fileExists(jpgPath) ? "" : jpgPath;
   }

   /**
    * Returns the age FaceAnalyzer reports for this face, or 0 when the session is null or no
    * attribute comes back. onFaceIndexResult passes this value on.
    */
   private static int detectFaceType(APLMakeupPublic.APLMakeupFaceSession session, RawImage image) {
      if (session == null) {
         return 0;
      }

      FaceBox faceBox = FaceBox.create(session.getRollDegree(), session.getPitchDegree(), session.getYawDegree(), session.getFaceRect(), session.getAllKeyPoints());
      FaceAnalyzer analyzer = FaceAnalyzer.create(false);
      ArrayList<FaceBox> faceBoxes = new ArrayList<>();
      faceBoxes.add(faceBox);
      ArrayList<FaceResult> results = analyzer.detectFaces(image, faceBoxes);
      int age = results != null && !results.isEmpty() && results.get(0) != null && results.get(0).getAttribute() != null
              ? results.get(0).getAttribute().getAge() : 0;
      analyzer.release();
      return age;
   }

   public static void detectSoftskin(Bitmap bitmap, Consumer<ColorSample> consumer) {
      // The sample starts with color 0 and no bitmap, and the consumer gets it unchanged on every
      // failure path. A null or recycled bitmap returns it at once.
      ColorSample sample = new ColorSample(0, null);
      if (bitmap != null && !bitmap.isRecycled()) {
         APLMakeupConfig config = getConfig();
         int width = bitmap.getWidth();
         int height = bitmap.getHeight();
         Bitmap evenBitmap = BitmapUtil.makeEvenSize(bitmap);
         RawImage image = RawImage.createBy(evenBitmap.getWidth(), evenBitmap.getHeight(), 5);
         image.copyBitmap(evenBitmap);
         if (evenBitmap != bitmap) {
            ImageUtils.recycleBitmap(evenBitmap);
         }

         APLMakeupPublic.APLMakeupSession session = config.makeupFactory().createMakeupSessionWith(image, null);
         session.detectFaceWithCompletion(type -> onSoftskinDetected(session, sample, image, consumer, width, height, type));
         return;
      }

      if (consumer != null) {
         consumer.accept(sample);
      }
   }

   private static void onSoftskinDetected(APLMakeupPublic.APLMakeupSession session, ColorSample sample, RawImage image, Consumer<ColorSample> consumer, int width, int height, APLMakeupPublic.APLProcessResultType resultType) {
      if (resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success) {
         int count = session.getFaceCount();
         // The face count is stored as the sample's color value. Only exactly one face goes on to
         // produce a mask.
         sample.setColor(count);
         if (count != 1) {
            session.destroySelf();
            image.destroyData();
            if (consumer != null) {
               consumer.accept(sample);
            }
            return;
         }

         RawImage softskinMask = session.detectSoftskinMask();
         if (softskinMask == null) {
            session.destroySelf();
            image.destroyData();
            if (consumer != null) {
               consumer.accept(sample);
            }
            return;
         }

         Bitmap maskBitmap = softskinMask.resample2JavaBmp(Bitmap.Config.ALPHA_8);
         // The mask is resized to the original bitmap size before the consumer sees it. The
         // ALPHA_8 bitmap and the native mask are freed only after the consumer returns.
         sample.setBitmap(BitmapUtil.resizeWithBackground(maskBitmap, width, height, true));
         if (consumer != null) {
            consumer.accept(sample);
         }

         ImageUtils.recycleBitmap(maskBitmap);
         softskinMask.destroyData();
      } else if (consumer != null) {
         consumer.accept(sample);
      }

      session.destroySelf();
      image.destroyData();
   }

   public static boolean hasFaceDetected() {
      return faceCount > 0;
   }

   /**
    * The callback receives -1 or the age chosen in onFaceIndexResult.
    */
   public static void detectFaceIndex(Bitmap bitmap, Function1<Integer, Unit> callback) {
      APLMakeupConfig config = getConfig();
      Bitmap evenBitmap = BitmapUtil.makeEvenSize(bitmap);
      RawImage image = RawImage.createBy(evenBitmap.getWidth(), evenBitmap.getHeight(), 5);
      image.copyBitmap(evenBitmap);
      if (evenBitmap != bitmap) {
         ImageUtils.recycleBitmap(evenBitmap);
      }

      APLMakeupPublic.APLMakeupSession session = config.makeupFactory().createMakeupSessionWith(image, null);
      session.detectFaceWithCompletion(type -> onFaceIndexResult(session, image, callback, type));
   }

   public void setCurrentFace(int index) {
      int count = faceCount;
      // Ignored unless index is below faceCount, at least one face exists and a session is live.
      // On success currentFaceRect is refreshed for isFaceLargeEnough.
      if (index < count && count > 0 && makeupSession != null) {
         currentFaceIndex = index;
         makeupSession.setCurrentFaceIndex(index);
         currentFaceRect = makeupSession.getCurrentFaceSession().getFaceRect();
      }
   }

   public static void matteBitmap(Bitmap bitmap, Consumer<Bitmap> consumer) {
      APLMakeupConfig config = getConfig();
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      Bitmap evenBitmap = BitmapUtil.makeEvenSize(bitmap);
      RawImage image = RawImage.createBy(evenBitmap.getWidth(), evenBitmap.getHeight(), 5);
      image.copyBitmap(evenBitmap);
      if (evenBitmap != bitmap) {
         ImageUtils.recycleBitmap(evenBitmap);
      }

      APLMakeupPublic.APLMakeupSession session = config.makeupFactory().createMakeupSessionWith(image, null);
      session.detectFaceWithCompletion(type -> onMatteDetected(session, image, width, height, consumer, type));
   }

   private static void onMatteDetected(APLMakeupPublic.APLMakeupSession session, RawImage image, int width, int height, Consumer<Bitmap> consumer, APLMakeupPublic.APLProcessResultType resultType) {
      if (resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success) {
         if (session.getFaceCount() > 0) {
            // Matting runs on the whole RawImage, and only after detection found a face. The mask
            // is resized to the caller's original size, and its native data is freed before the
            // consumer gets the bitmap.
            APLMattingMask mask = APLMattingProcessor.createMattingProcessor().detctWithRawImage(image, true, Bitmap.Config.ALPHA_8);
            Bitmap maskBitmap = BitmapUtil.resizeWithBackground(mask.getMaskImage(), width, height, true);
            mask.destroyMaskData();
            consumer.accept(maskBitmap);
         } else {
            consumer.accept(null);
         }
      } else {
         consumer.accept(null);
      }

      session.destroySelf();
      image.destroyData();
   }

   /**
    * Clears the face count and the analyzer results, but keeps the sessions, the preview bitmap
    * and currentFaceRect.
    */
   public void reset() {
      faceCount = 0;
      faceType = 0;
      faceShapeIndex = 0;
      System.gc();
   }

   /**
    * Every failure posts message 1: a null context or path, a non-positive size, or a failed
    * decode. On success the decoded pixels move into a RawImage owned by the new
    * SizedMakeupSession, the preview is replaced, and createSession starts detection.
    */
   public void loadImage(Handler handler, String path) {
      if (this.context != null && path != null) {
         int[] size = BitmapUtil.readImageSize(path);
         if (size[0] > 0 && size[1] > 0) {
            Bitmap bitmap = BitmapUtil.decodeEvenSized(path, 2000, 2000);
            if (bitmap == null) {
               this.sendMessage(1, handler);
               return;
            }

            RawImage image = RawImage.createBy(bitmap.getWidth(), bitmap.getHeight(), 5);
            image.copyBitmap(bitmap);
            ImageUtils.recycleBitmap(bitmap);
            faceSession = new SizedMakeupSession(path, image);
            // setOffset receives the dimensions from readImageSize, not those of the decoded
            // bitmap.
            faceSession.setOffset(size[0], size[1]);
            ImageUtils.recycleBitmap(previewBitmap);
            previewBitmap = image.resample2JavaBmp(Bitmap.Config.ARGB_8888);
            this.createSession(image, handler);
            return;
         }

         this.sendMessage(1, handler);
         return;
      }

      this.sendMessage(1, handler);
   }

   /**
    * Replaces any existing native session. A null session posts 261 and leaves makeupSession null.
    * Otherwise faceSession is captured in a local, so the completion updates the wrapper this call
    * attached the session to; faceSession must therefore be set.
    */
   public void createSession(RawImage image, Handler handler) {
      if (makeupSession != null) {
         makeupSession.destroySelf();
         makeupSession = null;
      }

      sessionValid = false;
      APLMakeupPublic.APLMakeupSession session = this.makeupConfig.makeupFactory().createMakeupSessionWith(image, null);
      makeupSession = session;
      if (session == null) {
         this.sendMessage(261, handler);
         return;
      }

      SizedMakeupSession currentSession = faceSession;
      currentSession.setMakeupSession(session);
      makeupSession.detectFaceWithCompletion(type -> this.onSessionFaceDetected(handler, currentSession, type));
   }

   /**
    * The guard checks the live session's face count, but the array length comes from faceCount,
    * which onSessionFaceDetected sets. The result is null when there is no session or no face.
    */
   public Rect[] getFaceRects() {
      if (makeupSession != null && makeupSession.getFaceCount() > 0) {
         int count = faceCount;
         Rect[] faceRects = new Rect[count];
         for (int index = 0; index < count; index++) {
            faceRects[index] = makeupSession.getFaceRectAtIndex(index);
         }

         return faceRects;
      }

      return null;
   }

   static {
      TAG = "";
   }
}
