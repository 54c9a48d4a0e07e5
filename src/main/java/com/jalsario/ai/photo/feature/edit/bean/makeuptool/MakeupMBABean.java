/*
 * Turns one MakeupToolConfig into a set of makeup effect beans, reading its generic fields as
 * effect strengths. Basic effects are built first from single config values. The lip and fill font
 * names then pick extra effects and can override those basics. Finally, MakeupModel builds the
 * eyebrow, eyelash and blush visuals from the border, shadow and background parts. Effects that no
 * branch picks stay null, so getLipstick, getLipGlitter, getLipMatte, getGloss, getFoundation and
 * getSkinGloss may return null.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.makeup.bridge.MakeupModel;

/**
 * 组合美妆效果
 */

@Keep
public class MakeupMBABean {

    private  final IntensityBean Soft;
    private  final IntensityBean Blemishes;
    private  final IntensityBean AntiShine;
    private  final IntensityBean Whiten;
    private  final IntensityBean Teeth;
    private  final IntensityBean Circles;
    private  final IntensityBean EyebrowThick;
    private  IntensityColorBean Lipstick;
    private IntensityBean LipMatte;
    private IntensityBean Gloss;
    private LipGlitterBean LipGlitter;
    private  FoundationBean Foundation;
    private  IntensityBean SkinGloss;
    private  final TemplateVisualBean Eyebrow;
    private  final EyelashBean Lashes;
    private  final TemplateVisualBean Blush;

    public MakeupMBABean(MakeupToolConfig item) {
        // Each basic effect is enabled exactly when its source value is non-zero. For example,
        // getSize() of 0 gives Blemishes disabled at 0, while getOffsetX() of 40 gives Whiten
        // enabled at 40.
        Soft = new IntensityBean(item.getIntensity() != 0, item.getIntensity());
        Blemishes = new IntensityBean(item.getSize() != 0, item.getSize());
        AntiShine = new IntensityBean(item.getRotation() != 0, item.getRotation());
        Whiten = new IntensityBean(item.getOffsetX() != 0, item.getOffsetX());
        Teeth = new IntensityBean(item.getPadding() != 0, item.getPadding());
        Circles = new IntensityBean(item.getOffsetY() != 0, item.getOffsetY());
        EyebrowThick = new IntensityBean(item.getBorder().getType() != 0, item.getBorder().getType());

        // 口红和光泽，哑光的处理
        if (!TextUtils.isEmpty(item.getStrokeFont())) {
            // Lipstick is enabled only when stroke size is non-zero and stroke color is non-empty;
            // the same flag enables the glitter effect.
            boolean bLipstick = !(item.getStrokeSize() == 0 || TextUtils.isEmpty(item.getStrokeColor()));
            Lipstick = new IntensityColorBean(bLipstick, item.getStrokeSize(), item.getStrokeColor());
            // Shimmer and Metallic pick glitter types 4 and 5 with the lip color and size. Matte
            // and Gloss add a fixed strength of 50 whatever the stroke size, and any other name
            // adds no extra lip effect.
            switch(item.getStrokeFont()) {
                case "Shimmer":
                    LipGlitter = new LipGlitterBean(bLipstick, 4,item.getStrokeColor(), item.getStrokeSize());
                    break;
                case "Metallic":
                    LipGlitter = new LipGlitterBean(bLipstick, 5,item.getStrokeColor(), item.getStrokeSize());
                    break;
                case "Matte":
                    LipMatte = new IntensityBean(true, 50);
                    break;
                case "Gloss":
                    Gloss = new IntensityBean(true, 50);
                    break;
                default:
                    break;
            }
        }

        // 粉底
        if (!TextUtils.isEmpty(item.getFillFont())) {
            // Foundation is enabled only when fill size is non-zero and fill color is non-empty.
            boolean bFoundation = !(item.getFillSize() == 0 || TextUtils.isEmpty(item.getFillColor()));
            Foundation = new FoundationBean(bFoundation, item.getFillColor(), item.getFillSize());
            // These presets run after the basic effects are built, so they override config values.
            // With getIntensity() of 0 and fill font Foundation, Soft ends enabled at 30 and
            // Blemishes at 15.
            switch(item.getFillFont()) {
                case "Foundation": {
                    Soft.setEnable(true);
                    Soft.setIntensity(30);
                    Blemishes.setEnable(true);
                    Blemishes.setIntensity(15);
                    break;
                }
                case "Cushion":
                    // 气垫
                    SkinGloss = new IntensityBean(true, 35);
                    Soft.setEnable(true);
                    Soft.setIntensity(30);
                    break;
                case "F_Matte":
                    // 哑光
                    AntiShine.setEnable(true);
                    AntiShine.setIntensity(50);
                    break;
                case "Dewy": {
                    // 水光
                    SkinGloss = new IntensityBean(true, 50);

                    break;
                }
                default:
                    break;
            }
        }

        // Built last, each from one part of the config: border for eyebrows, shadow for lashes and
        // background for blush. Border also feeds EyebrowThick above.
        Eyebrow = MakeupModel.buildEyebrowVisual(item.getBorder());
        Lashes = MakeupModel.buildEyelashVisual(item.getShadow());
        Blush = MakeupModel.buildBlushVisual(item.getBackground());
    }

    public IntensityBean getAntiShine() {
        return AntiShine;
    }

    public IntensityBean getBlemishes() {
        return Blemishes;
    }

    public TemplateVisualBean getBlush() {
        return Blush;
    }

    public IntensityBean getCircles() {
        return Circles;
    }

    public TemplateVisualBean getEyebrow() {
        return Eyebrow;
    }

    public IntensityBean getEyebrowThick() {
        return EyebrowThick;
    }

    public FoundationBean getFoundation() {
        return Foundation;
    }

    public IntensityBean getGloss() {
        return Gloss;
    }

    public EyelashBean getLashes() {
        return Lashes;
    }

    public LipGlitterBean getLipGlitter() {
        return LipGlitter;
    }

    public IntensityBean getLipMatte() {
        return LipMatte;
    }

    public IntensityColorBean getLipstick() {
        return Lipstick;
    }

    public IntensityBean getSkinGloss() {
        return SkinGloss;
    }

    public IntensityBean getSoft() {
        return Soft;
    }

    public IntensityBean getTeeth() {
        return Teeth;
    }

    public IntensityBean getWhiten() {
        return Whiten;
    }
}
