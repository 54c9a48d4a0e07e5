/*
 * Interface pairing a preprocessing call on a source image, face and mask with a call that returns
 * a lit image.
 */
package com.jalsario.apllight.api;

import arcsoft.aisg.dataprovider.RawImage;

public interface APLLighting {
    RawImage doLightImage(APLLightParam lightParam);

    boolean doPreprocess(RawImage sourceImage, APLLightFaceInfo faceInfo, RawImage maskImage);
}
