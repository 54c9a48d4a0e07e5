/*
 * Snapshot of an AI edit state in serializable form, built by copying each value out of a
 * SyviTecEditState. Matrices become 9-float arrays and rectangles become new RectF copies, so
 * later edits to the source state don't reach the bean. SyviTecEditState reads these protected
 * fields back in its bean constructor.
 */
package com.jalsario.ai.photo.feature.ai.bean;

import android.graphics.RectF;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * AI 配置 Bean。
 */
@Keep
public class SyviTecConfigBean implements Serializable {
    // 阴影
    protected int shadowOpacity;
    protected int shadowBlur;
    protected int shortness;
    protected int degree;
    protected String shadowColorStr;
    protected boolean isShadowColorBoard;
    protected boolean isChangeShadow;

    // 轮廓
    protected String outlineColorStr;
    protected boolean isOutlineColorBoard;
    protected int outlineSize;
    protected int outlineBlur;
    protected boolean isChangeOutline;

    // 反射
    protected int reflectionDistance;
    protected int reflectionOpacity;

    // 变换矩阵和背景
    protected float[] subjectMatrixValues; // Matrix.values
    protected int backgroundBlur;
    protected int backgroundFeatherEdge;

    // 裁剪参数
    protected RectF mCropRect;
    protected RectF mCurrentImageRect;
    protected float mCurrentScale;
    protected float mCurrentAngle;
    protected boolean mIsFlipH;
    protected boolean mIsFlipV;
    protected float[] mCropMatrixValues; // Matrix.values

    /**
     * 从 SyviTecEditState 创建 SyviTecConfigBean
     */
    public SyviTecConfigBean(SyviTecEditState state) {
        // degree is copied as is, so a state still at its default yields 90 here.
        this.degree = state.getDegree();

        this.shadowOpacity = state.getShadowOpacity();
        this.shadowBlur = state.getShadowBlur();
        this.shortness = state.getShortness();
        this.shadowColorStr = state.getShadowColorStr();
        this.isShadowColorBoard = state.isShadowColorBoard();
        this.isChangeShadow = state.isChangeShadow();

        // 轮廓属性
        this.outlineColorStr = state.getOutlineColorStr();
        this.isOutlineColorBoard = state.isOutlineColorBoard();
        this.outlineSize = state.getOutlineSize();
        this.outlineBlur = state.getOutlineBlur();
        this.isChangeOutline = state.isChangeOutline();

        // 反射属性
        this.reflectionDistance = state.getReflectionDistance();
        this.reflectionOpacity = state.getReflectionOpacity();

        // 变换矩阵和背景属性
        this.subjectMatrixValues = new float[9];
        // getValues fills the array in row-major 3x3 order, x scale, skew and translate, then y
        // skew, scale and translate, then three perspective terms; an identity matrix gives
        // 1,0,0,0,1,0,0,0,1.
        state.getSubjectMatrix().getValues(this.subjectMatrixValues);
        this.backgroundBlur = state.getBackgroundBlur();
        this.backgroundFeatherEdge = state.getBackgroundFeatherEdge();

        // 裁剪参数
        this.mCropRect = new RectF(state.getCropState().getCropRect());
        this.mCurrentImageRect = new RectF(state.getCropState().getImageCorners());
        this.mCurrentScale = state.getCropState().getScale();
        this.mIsFlipH = state.getCropState().isFlipHorizontal();
        this.mIsFlipV = state.getCropState().isFlipVertical();
        this.mCurrentAngle = state.getCropState().getAngle();
        // Same 9-value layout as the subject matrix; SyviTecEditState turns it back into a Matrix
        // with setValues.
        this.mCropMatrixValues = new float[9];
        state.getCropState().getMatrix().getValues(this.mCropMatrixValues);
    }
}
