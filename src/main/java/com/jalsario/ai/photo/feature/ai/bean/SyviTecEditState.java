/*
 * Mutable holder for the AI edit screen's shadow, outline, reflection, subject transform,
 * background and crop settings. It can be built from a SyviTecConfigBean, whose own constructor
 * reads a state back. copy and copyFrom make separate duplicates. The subject matrix and crop
 * state are final objects that are updated in place, never replaced. Their getters return those
 * live objects, so callers that change them change this state directly.
 */
package com.jalsario.ai.photo.feature.ai.bean;

import android.graphics.Matrix;

import java.io.Serializable;

import crop.CropParams;

/**
 * 封装Magic AI模块的所有编辑状态
 */
public class SyviTecEditState implements Serializable {
    /**
     * The only numeric field that doesn't start at 0; every other int field here defaults to 0.
     */
    private int degree = 90;

    // 阴影
    private int shadowOpacity = 0;
    private int shadowBlur = 0;
    private int shortness = 0;
    /**
     * Colors are kept as hex strings, black for the shadow and white for the outline by default.
     */
    private String shadowColorStr = "#000000";
    private boolean isShadowColorBoard = false;
    private boolean isChangeShadow = false;

    // 轮廓
    private String outlineColorStr = "#FFFFFF";
    private boolean isOutlineColorBoard = false;
    private int outlineSize = 0;
    private int outlineBlur = 0;
    private boolean isChangeOutline = false;

    // 反射
    private int reflectionDistance = 0;
    private int reflectionOpacity = 0;

    // 主体
    private final Matrix subjectMatrix = new Matrix();

    // 背景
    private int backgroundBlur = 0;
    private int backgroundFeatherEdge = 0;

    // 裁剪
    private final CropParams cropState = new CropParams();

    /**
     * 默认构造函数
     */
    public SyviTecEditState() {
    }

    /**
     * 从 SyviTecConfigBean 创建 SyviTecEditState
     */
    public SyviTecEditState(SyviTecConfigBean bean) {
        // The bean holds a value for every field, so after this constructor none of the defaults
        // above remain.
        this();
        this.shadowOpacity = bean.shadowOpacity;
        this.shadowBlur = bean.shadowBlur;
        this.shortness = bean.shortness;
        this.degree = bean.degree;
        this.shadowColorStr = bean.shadowColorStr;
        this.isShadowColorBoard = bean.isShadowColorBoard;
        this.isChangeShadow = bean.isChangeShadow;

        // 轮廓属性
        this.outlineColorStr = bean.outlineColorStr;
        this.isOutlineColorBoard = bean.isOutlineColorBoard;
        this.outlineSize = bean.outlineSize;
        this.outlineBlur = bean.outlineBlur;
        this.isChangeOutline = bean.isChangeOutline;

        // 反射属性
        this.reflectionDistance = bean.reflectionDistance;
        this.reflectionOpacity = bean.reflectionOpacity;

        // 从 SyviTecConfigBean 恢复矩阵
        this.subjectMatrix.setValues(bean.subjectMatrixValues);
        this.backgroundBlur = bean.backgroundBlur;
        this.backgroundFeatherEdge = bean.backgroundFeatherEdge;

        // 裁剪参数
        Matrix cropMatrix = new Matrix();
        // setValues copies the 9 values written by the bean's getValues back into a Matrix and
        // throws if the array has fewer than 9; the subject matrix above is restored the same way.
        cropMatrix.setValues(bean.mCropMatrixValues);
        // The restored values go into a temporary CropParams that is then copied into the existing
        // final cropState instead of replacing it.
        CropParams cropParams = new CropParams(
                bean.mCropRect,
                bean.mCurrentImageRect,
                bean.mCurrentScale,
                bean.mCurrentAngle,
                bean.mIsFlipH,
                bean.mIsFlipV,
                cropMatrix
        );
        this.cropState.copyFrom(cropParams);
    }

    /**
     * 从另一个状态复制值
     */
    public void copyFrom(SyviTecEditState source) {
        // Strings are shared by reference; String is immutable, so neither state can change the
        // other's text.
        this.degree = source.degree;

        this.shadowOpacity = source.shadowOpacity;
        this.shadowBlur = source.shadowBlur;
        this.shortness = source.shortness;
        this.shadowColorStr = source.shadowColorStr;
        this.isShadowColorBoard = source.isShadowColorBoard;
        this.isChangeShadow = source.isChangeShadow;

        this.outlineColorStr = source.outlineColorStr;
        this.isOutlineColorBoard = source.isOutlineColorBoard;
        this.outlineSize = source.outlineSize;
        this.outlineBlur = source.outlineBlur;
        this.isChangeOutline = source.isChangeOutline;

        this.reflectionDistance = source.reflectionDistance;
        this.reflectionOpacity = source.reflectionOpacity;

        // set copies the source matrix's values into this state's own matrix, so the two stay
        // separate objects.
        this.subjectMatrix.set(source.getSubjectMatrix());
        this.backgroundBlur = source.backgroundBlur;
        this.backgroundFeatherEdge = source.backgroundFeatherEdge;

        // 复制裁剪参数
        this.cropState.copyFrom(source.cropState);
    }

    /**
     * 创建此状态的深拷贝
     */
    public SyviTecEditState copy() {
        // The new state starts from defaults with its own Matrix and CropParams, which copyFrom
        // then fills from this one.
        SyviTecEditState copy = new SyviTecEditState();
        copy.copyFrom(this);
        return copy;
    }

    // 阴影属性的 Getter 和 Setter
    public int getShadowOpacity() {
        return shadowOpacity;
    }

    /**
     * Setters store values as given without range checks, so for example a negative opacity is
     * kept unchanged.
     */
    public void setShadowOpacity(int shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    public int getShadowBlur() {
        return shadowBlur;
    }

    public void setShadowBlur(int shadowBlur) {
        this.shadowBlur = shadowBlur;
    }

    public int getShortness() {
        return shortness;
    }

    public void setShortness(int shortness) {
        this.shortness = shortness;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public String getShadowColorStr() {
        return shadowColorStr;
    }

    /**
     * No parsing or validation happens here; a malformed or null color string is stored as is.
     */
    public void setShadowColorStr(String shadowColorStr) {
        this.shadowColorStr = shadowColorStr;
    }

    public boolean isShadowColorBoard() {
        return isShadowColorBoard;
    }

    public void setShadowColorBoard(boolean shadowColorBoard) {
        isShadowColorBoard = shadowColorBoard;
    }

    public boolean isChangeShadow() {
        return isChangeShadow;
    }

    public void setChangeShadow(boolean changeShadow) {
        isChangeShadow = changeShadow;
    }

    // 轮廓属性的 Getter 和 Setter
    public String getOutlineColorStr() {
        return outlineColorStr;
    }

    public void setOutlineColorStr(String outlineColorStr) {
        this.outlineColorStr = outlineColorStr;
    }

    public boolean isOutlineColorBoard() {
        return isOutlineColorBoard;
    }

    public void setOutlineColorBoard(boolean outlineColorBoard) {
        isOutlineColorBoard = outlineColorBoard;
    }

    public int getOutlineSize() {
        return outlineSize;
    }

    public void setOutlineSize(int outlineSize) {
        this.outlineSize = outlineSize;
    }

    public int getOutlineBlur() {
        return outlineBlur;
    }

    public void setOutlineBlur(int outlineBlur) {
        this.outlineBlur = outlineBlur;
    }

    public boolean isChangeOutline() {
        return isChangeOutline;
    }

    public void setChangeOutline(boolean changeOutline) {
        isChangeOutline = changeOutline;
    }

    // 反射属性的 Getter 和 Setter
    public int getReflectionDistance() {
        return reflectionDistance;
    }

    public void setReflectionDistance(int reflectionDistance) {
        this.reflectionDistance = reflectionDistance;
    }

    public int getReflectionOpacity() {
        return reflectionOpacity;
    }

    public void setReflectionOpacity(int reflectionOpacity) {
        this.reflectionOpacity = reflectionOpacity;
    }

    // 矩阵属性的 Getter 和 Setter
    public Matrix getSubjectMatrix() {
        // Returns the live matrix, not a copy, and there is no setter, so the matrix is changed in
        // place through this reference.
        return subjectMatrix;
    }

    public int getBackgroundBlur() {
        return backgroundBlur;
    }

    public void setBackgroundBlur(int backgroundBlur) {
        this.backgroundBlur = backgroundBlur;
    }

    public int getBackgroundFeatherEdge() {
        return backgroundFeatherEdge;
    }

    public void setBackgroundFeatherEdge(int backgroundFeatherEdge) {
        this.backgroundFeatherEdge = backgroundFeatherEdge;
    }

    // 裁剪属性的 Getter 和 Setter
    public CropParams getCropState() {
        // Returns the live crop state; like the matrix it has no setter and is changed in place.
        return cropState;
    }
}
