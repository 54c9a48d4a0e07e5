/*
 * Keeps the list of blur templates read from a JSON asset and applies a chosen template to an
 * image. The subject, cut out with the matting mask, stays sharp, while the rest is run through a
 * GPU filter and the subject is laid back on top. loadTemplates must run before findTemplate or
 * applyBlur, since both walk the static list. clearTemplates drops the list so that the next load
 * reads the asset again. The per-instance intensity map is separate from applyBlur, which takes
 * its strength from BlurParams.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import arcsoft.aisg.dataprovider.RawImage;

import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.FileToolkit;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.ai.photo.feature.edit.bean.blur.BlurTemplateBean;
import com.jalsario.ai.photo.feature.edit.bean.blur.BlurTemplateData;

import app.config.MakeupEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.image.BitmapUtil;
import app.image.ImageUtils;

import app.state.ImageFormat;

import params.BlurParams;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class BlurTemplateManager {

    // blur.txt
    private static List<BlurTemplateBean> templates;

    // intensity
    private final HashMap<BlurTemplateBean, Integer> intensities = new HashMap<>();

    public static RawImage applyBlur(GPUImage compositor, RawImage rawImage, BlurParams params) {
        // 1、模板效果
        // 2、虚化强度
        // 3、matting blur
        if (params.getTemplateId().equals("none")) {
            return rawImage;
        }

        // 模板效果
        BlurTemplateBean template = BlurTemplateManager.findTemplate(params.getTemplateId());
        // findTemplate falls back to a new "none" bean, so an id missing from the loaded list also
        // leaves the image untouched.
        if (template.getId().equals("none")) {
            return rawImage;
        }

        if (!MakeupEngine.enabled) {
            return rawImage;
        }

        // Both filters are built and both are destroyed at the end, though only one is set on the
        // compositor.
        GaussianBlurFilter blurFilter = new GaussianBlurFilter();
        BokehFilter bokehFilter = new BokehFilter();

        // 虚化强度
        int intensity = params.getIntensity();


        if (template.getId().equals("blur_001")) {
            // 如果是虚化效果
            float radius = intensity / 100.0f * 0.006f * Math.min(rawImage.imageWidth(), rawImage.imageHeight());
            blurFilter.setRadius(radius);

            // 设置图像的尺寸
            blurFilter.setImageSize(rawImage.imageWidth(), rawImage.imageHeight());
            compositor.setFilter(blurFilter);
        } else {
            // 如果是bokeh效果

            float radius = intensity / 100.0f * 0.04f * Math.min(rawImage.imageWidth(), rawImage.imageHeight());
            bokehFilter.setRadius(radius);
            // The template's image names an asset bitmap that becomes the bokeh shape on the
            // filter's second input.
            bokehFilter.setBitmap(BitmapUtil.loadAssetBitmap(AIApplication.getInstance(), template.getImage()));
            bokehFilter.setImageSize(rawImage.imageWidth(), rawImage.imageHeight());
            compositor.setFilter(bokehFilter);
        }

        // Both layers are cut from this one bitmap, so it is recycled only after both masks have
        // been applied.
        Bitmap fullBmp = rawImage.resample2JavaBmp(Bitmap.Config.ARGB_8888);
        // 背景：全图 - mask
        Bitmap bgBmp = BitmapUtil.subtractMask(fullBmp, MakeupEngine.mattingMask.getMaskImage());
        // 主体：matting
        Bitmap fgBmp = BitmapUtil.applyAlphaMask(fullBmp, MakeupEngine.mattingMask.getMaskImage());
        ImageUtils.recycleBitmap(fullBmp);

        compositor.setImage(bgBmp);
        Bitmap blurBgBmp = compositor.getBitmapWithFilterApplied();
        ImageUtils.recycleBitmap(bgBmp);
        ImageUtils.recycleBitmap(bokehFilter.getBitmap());
        Bitmap blurImage = BitmapUtil.overlay(blurBgBmp, fgBmp);
        ImageUtils.recycleBitmap(fgBmp);
        ImageUtils.recycleBitmap(blurBgBmp);

        // The composite is copied into a new BITMAP-format RawImage of the same size, after which
        // the intermediate bitmap can be recycled.
        RawImage blurRawImage = RawImage.createBy(blurImage.getWidth(), blurImage.getHeight(), ImageFormat.BITMAP);
        blurRawImage.copyBitmap(blurImage);
        ImageUtils.recycleBitmap(blurImage);

        blurFilter.destroy();
        bokehFilter.destroy();

        return blurRawImage;
    }

    public static List<BlurTemplateBean> getTemplates() {
        return templates;
    }

    public static BlurTemplateBean getNoneTemplate() {
        return new BlurTemplateBean("none");
    }

    /**
     * Linear search by id; id must be non-null, and loadTemplates must already have run, because
     * the list is read without a null check.
     */
    public static BlurTemplateBean findTemplate(String id) {
        List<BlurTemplateBean> templates = getTemplates();
        for (BlurTemplateBean template : templates) {
            if (id.equals(template.getId())) {
                return template;
            }
        }

        return getNoneTemplate();
    }

    /**
     * Returns at once while a list exists, so repeat calls keep the first load. A missing, empty
     * or malformed asset leaves only the "none" entry, and a JSON syntax error is printed rather
     * than thrown.
     */
    public static void loadTemplates(Context context) {
        if (templates != null) {
            return;
        }
        templates = new ArrayList<>();
        templates.add(getNoneTemplate());
        String content = FileToolkit.readAssetFile(context, "blur/blur.txt");
        if (!TextUtils.isEmpty(content)) {
            try {
                BlurTemplateData data = GsonUtil.getInstance().fromJson(content, BlurTemplateData.class);
                if (data != null && data.getResult() != null && !data.getResult().isEmpty()) {
                    templates.addAll(data.getResult());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Setting the list to null, not just clearing it, lets the next loadTemplates read the asset
     * again.
     */
    public static void clearTemplates() {
        if (templates != null) {
            templates.clear();
            templates = null;
        }
    }

    public int getIntensity(BlurTemplateBean template) {
        if (template != null && intensities.get(template) != null) {
            return intensities.get(template);
        }

        return 50;
    }

    public void clearIntensities() {
        intensities.clear();
    }

    /**
     * Null templates are ignored, and a repeat call for the same template replaces its value.
     */
    public void setIntensity(BlurTemplateBean template, int intensity) {
        if (template != null) {
            intensities.put(template, intensity);
        }
    }
}
