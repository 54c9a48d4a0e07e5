/*
 * Holder types that carry the loaded content of a makeup resource template back to the caller, one
 * type per template kind, each implementing APLMakeupAppProvide.APLResContentResponse. Each type
 * is built only through its static createWith, because its constructor is private, and then
 * exposes the stored images, byte buffers or user data through getters. createWith keeps the
 * references it is given and does not copy the images or arrays. The face-shape response is the
 * one mutable type: it also holds per-material images and reflect flags in lazily created maps,
 * which cleanAll and finalize release.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;

import java.util.HashMap;

public class APLResContentResponseObject {

    /**
     * Response for an accessory template, holding a single template image.
     */
    public static class APLAccessoryTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        private RawImage m_templateImageData;

        private APLAccessoryTemplateResContentResponse() {
        }

        /**
         * Stores the given image reference as-is; a null image is accepted and later returned by
         * getTemplateImageData.
         */
        public static APLAccessoryTemplateResContentResponse createWith(RawImage templateImageData) {
            APLAccessoryTemplateResContentResponse responer = new APLAccessoryTemplateResContentResponse();
            responer.m_templateImageData = templateImageData;
            return responer;
        }

        public RawImage getTemplateImageData() {
            return this.m_templateImageData;
        }
    }

    /**
     * Response for a contour template: a template image, a mask image and two raw byte buffers.
     */
    public static class APLContourTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        private byte[] m_configData;
        private byte[] m_iniData;
        private RawImage m_maskImageData;
        private RawImage m_templateImageData;

        private APLContourTemplateResContentResponse() {
        }

        /**
         * The argument order (template, mask, config, ini) differs from the order of the field
         * assignments, so callers must pass the images first and the two byte buffers last.
         */
        public static APLContourTemplateResContentResponse createWith(RawImage templateImageData, RawImage maskImageData, byte[] configData, byte[] iniData) {
            APLContourTemplateResContentResponse responer = new APLContourTemplateResContentResponse();
            responer.m_configData = configData;
            responer.m_templateImageData = templateImageData;
            responer.m_maskImageData = maskImageData;
            responer.m_iniData = iniData;
            return responer;
        }

        public byte[] configData() {
            return this.m_configData;
        }

        public byte[] iniData() {
            return this.m_iniData;
        }

        public RawImage maskImageData() {
            return this.m_maskImageData;
        }

        public RawImage templateImageData() {
            return this.m_templateImageData;
        }
    }

    /**
     * Response for a face-shape template: one template image plus two optional maps keyed by
     * material tag, one holding images and one holding reflect flags.
     */
    public static class APLFaceShapeTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        /**
         * Created on the first setMaterialImage call with a non-empty tag, so it stays null until
         * then.
         */
        private HashMap<String, RawImage> m_mtl2ImgMap;
        /**
         * Holds only tags marked true, because setReflectSample removes a tag instead of storing
         * false.
         */
        private HashMap<String, Boolean> m_mtlCubeTexMap;
        private RawImage m_templateImageData;

        private APLFaceShapeTemplateResContentResponse() {
        }

        /**
         * Only the template image is set here; material images and reflect flags are added
         * afterwards through the setters.
         */
        public static APLFaceShapeTemplateResContentResponse createWith(RawImage templateImageData) {
            APLFaceShapeTemplateResContentResponse responer = new APLFaceShapeTemplateResContentResponse();
            responer.m_templateImageData = templateImageData;
            return responer;
        }

        /**
         * Clears each map before dropping it, so a map reference held elsewhere also ends up
         * empty; after this, the getters return null until a setter creates a new map.
         */
        public void cleanAll() {
            HashMap<String, RawImage> imageMap = this.m_mtl2ImgMap;
            if (imageMap != null) {
                imageMap.clear();
                this.m_mtl2ImgMap = null;
            }
            HashMap<String, Boolean> cubeTexMap = this.m_mtlCubeTexMap;
            if (cubeTexMap != null) {
                cubeTexMap.clear();
                this.m_mtlCubeTexMap = null;
            }
            this.m_templateImageData = null;
        }

        /**
         * Runs cleanAll when the object is finalized, and still calls the superclass finalizer
         * afterwards.
         */
        protected void finalize() throws Throwable {
            cleanAll();
            super.finalize();
        }

        /**
         * Returns null both when no material image was ever set and when this tag has no entry, so
         * callers cannot tell the two cases apart.
         */
        public RawImage getMaterialImage(String str) {
            return this.m_mtl2ImgMap == null ? null : this.m_mtl2ImgMap.get(str);
        }

        /**
         * Returns Boolean.TRUE for a tag marked reflective and null otherwise, never FALSE. For
         * example, setReflectSample("a", true) then setReflectSample("a", false) leaves
         * isReflectSample("a") as null.
         */
        public Boolean isReflectSample(String tag) {
            return this.m_mtlCubeTexMap == null ? null : this.m_mtlCubeTexMap.get(tag);
        }

        /**
         * A null or empty tag is silently ignored, and a null image is stored as a null value for
         * that tag. A repeated tag replaces the earlier image.
         */
        public void setMaterialImage(String tag, RawImage image) {
            if (tag != null && tag.length() > 0) {
                if (this.m_mtl2ImgMap == null) {
                    this.m_mtl2ImgMap = new HashMap();
                }
                this.m_mtl2ImgMap.put(tag, image);
            }
        }

        /**
         * Like setMaterialImage, this ignores a null or empty tag, and it creates the map even
         * when the call only removes an entry.
         */
        public void setReflectSample(String tag, boolean isReflect) {
            if (tag != null && tag.length() > 0) {
                if (this.m_mtlCubeTexMap == null) {
                    this.m_mtlCubeTexMap = new HashMap();
                }
                if (isReflect) {
                    this.m_mtlCubeTexMap.put(tag, true);
                } else {
                    this.m_mtlCubeTexMap.remove(tag);
                }
            }
        }

        public RawImage templateImageData() {
            return this.m_templateImageData;
        }
    }

    /**
     * Response for a face-paint template: a template image, a mask image and one config byte
     * buffer.
     */
    public static class APLFacePaint2TemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        private byte[] m_configData;
        private RawImage m_maskImageData;
        private RawImage m_templateImageData;

        private APLFacePaint2TemplateResContentResponse() {
        }

        /**
         * Argument order is template image, mask image, then config bytes, and all three are kept
         * by reference.
         */
        public static APLFacePaint2TemplateResContentResponse createWith(RawImage templateImageData, RawImage maskImageData, byte[] configData) {
            APLFacePaint2TemplateResContentResponse responer = new APLFacePaint2TemplateResContentResponse();
            responer.m_configData = configData;
            responer.m_templateImageData = templateImageData;
            responer.m_maskImageData = maskImageData;
            return responer;
        }

        public byte[] configData() {
            return this.m_configData;
        }

        public RawImage maskImageData() {
            return this.m_maskImageData;
        }

        public RawImage templateImageData() {
            return this.m_templateImageData;
        }
    }

    /**
     * Response for a normal-colour hair template, holding one image.
     */
    public static class APLRealHairNormalColorTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        private RawImage m_imageData;

        private APLRealHairNormalColorTemplateResContentResponse() {
        }

        public static APLRealHairNormalColorTemplateResContentResponse createWith(RawImage imageData) {
            APLRealHairNormalColorTemplateResContentResponse responer = new APLRealHairNormalColorTemplateResContentResponse();
            responer.m_imageData = imageData;
            return responer;
        }

        public RawImage imageData() {
            return this.m_imageData;
        }
    }

    /**
     * Response for a rainbow-colour hair template, holding a colour image and an alpha image.
     */
    public static class APLRealHairRainbowColorTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        private RawImage m_alphaImageData;
        private RawImage m_colorImageData;

        private APLRealHairRainbowColorTemplateResContentResponse() {
        }

        /**
         * The colour image comes first in the parameters even though the alpha field is assigned
         * first, so swapping the arguments would silently swap the two images.
         */
        public static APLRealHairRainbowColorTemplateResContentResponse createWith(RawImage colorImageData, RawImage alphaImageData) {
            APLRealHairRainbowColorTemplateResContentResponse responer = new APLRealHairRainbowColorTemplateResContentResponse();
            responer.m_alphaImageData = alphaImageData;
            responer.m_colorImageData = colorImageData;
            return responer;
        }

        public RawImage alphaImgData() {
            return this.m_alphaImageData;
        }

        public RawImage colorImageData() {
            return this.m_colorImageData;
        }
    }

    /**
     * Generic template response holding one template image.
     */
    public static class APLTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        private RawImage templateData;

        private APLTemplateResContentResponse() {
        }

        public static APLTemplateResContentResponse createWith(RawImage templateData) {
            APLTemplateResContentResponse responer = new APLTemplateResContentResponse();
            responer.templateData = templateData;
            return responer;
        }

        public RawImage getTemplateImageData() {
            return this.templateData;
        }
    }

    /**
     * Response for a wig template: a hair image, a hair mask image and hair structure user data.
     */
    public static class APLWigTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        private RawImage m_hairImageData;
        private RawImage m_hairMaskImageData;
        private UserData m_hairStructData;

        private APLWigTemplateResContentResponse() {
        }

        public static APLWigTemplateResContentResponse createWith(RawImage hairImageData, RawImage hairMaskImageData, UserData hairStructData) {
            APLWigTemplateResContentResponse responer = new APLWigTemplateResContentResponse();
            responer.m_hairImageData = hairImageData;
            responer.m_hairMaskImageData = hairMaskImageData;
            responer.m_hairStructData = hairStructData;
            return responer;
        }

        public RawImage hairImageData() {
            return this.m_hairImageData;
        }

        public RawImage hairMaskImageData() {
            return this.m_hairMaskImageData;
        }

        public UserData hairStructData() {
            return this.m_hairStructData;
        }
    }
}
