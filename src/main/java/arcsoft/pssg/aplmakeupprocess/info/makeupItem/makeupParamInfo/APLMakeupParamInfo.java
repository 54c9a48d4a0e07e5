package arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo;

/**
 * 妆容参数信息
 */
public class APLMakeupParamInfo {
	
	/**
	 * These defaults are read at call time by createWithDefualtParam and by isValidParam, so
	 * assigning a new value to any of them moves both together.
	 */
	public static float DFScale = 1.0f;
	public static float DFAngle = 0.0f;
	public static float DFMOffsetX = 0.0f;
	public static float DFMOffsetY = 0.0f;
	private float mScale;
	private float mAngle;
	private float mOffsetX;
	private float mOffsetY;
	
	APLMakeupParamInfo() {}
	
	/**
	 * Argument order is scale, offset x, offset y, angle. Angle comes last here and in initWith.
	 */
	public static APLMakeupParamInfo createWith(float scale, float moveXOffset, float moveYOffset, float angle) {
		APLMakeupParamInfo makeupParamInfo = new APLMakeupParamInfo();
		makeupParamInfo.initWith(scale, moveXOffset, moveYOffset, angle);
		return makeupParamInfo;
	}
	/**
	 * Get makeup param with default value.
	 * 返回带有默认值的妆容参数对象
	 */
	public static APLMakeupParamInfo createWithDefualtParam() {
		APLMakeupParamInfo makeupParamInfo = new APLMakeupParamInfo();
        makeupParamInfo.initWith(DFScale, DFMOffsetX, DFMOffsetY, DFAngle);
        return makeupParamInfo;
	}
	/**
	 * Via angle to new one.
	 * 通过angle获取新的对象
	 * @return new APLMakeupParamInfo
	 */
	public APLMakeupParamInfo cloneWithAngle(float angle) {
	    // The cloneWith methods never change this instance. Each one returns a new object with one
	    // value replaced.
	    return APLMakeupParamInfo.createWith(this.getScale(), this.getOffsetX(), this.getOffsetY(),
	            angle);
	}
	/**
	 * Via offset (x, y) to new one.
	 * 通过offset(x,y)获取新的对象
	 * @return new APLMakeupParamInfo
	 */
	public APLMakeupParamInfo cloneWithOffset(float offsetX, float offsetY) {
	    return APLMakeupParamInfo.createWith(this.getScale(), offsetX, offsetY,
	            this.getAngel());
	}
	/**
	 * Via scale to new one.
	 * 通过scale获取新的对象
	 * @return new APLMakeupParamInfo
	 */
	public APLMakeupParamInfo cloneWithScale(float scale) {
	    return APLMakeupParamInfo.createWith(scale, this.getOffsetX(), this.getOffsetY(),
	            this.getAngel());
	}
	@Override
    public boolean equals(Object obj) {
        boolean flag = false;
        
        if ( null == obj ) {
            return flag;
        }
        if (!(obj instanceof APLMakeupParamInfo)) {
            return flag;
        }
        
        APLMakeupParamInfo makeupParamInfo = (APLMakeupParamInfo)obj;
		// Fields are compared with exact float ==, so values that differ only by rounding count as
		// unequal. A NaN in any field makes an instance unequal even to itself.
		if ((this.mScale == makeupParamInfo.getScale())
				&& (this.mAngle == makeupParamInfo.getAngel())
				&& (this.mOffsetX == makeupParamInfo.getOffsetX())
				&& (this.mOffsetY == makeupParamInfo.getOffsetY())) {
			flag = true;
		}
        
        return flag;
    }
	/*
	 * Get angle  
	 * 返回妆容参数对象的角度
	 */
	public float getAngel() {
		return mAngle;
	}
	/*
	 * Get offset x
	 * 返回妆容参数X偏移
	 */
	public float getOffsetX() {
		return mOffsetX;
	}
	/*
	 * Get offset y  
	 * 返回妆容参数Y偏移
	 */
	public float getOffsetY() {
		return mOffsetY;
	}
	/*
	 * Get scale
	 * 返回妆容参数缩放比例
	 */
	public float getScale() {
		return mScale;
	}
	/**
	 * Init with param.
	 * 初始化参数
	 */
	void initWith(float scale, float moveXOffset, float moveYOffset, float angle) {
	    this.mScale = scale;
        this.mAngle = angle;
        this.mOffsetX = moveXOffset;
        this.mOffsetY = moveYOffset;
	}
	/**
	 * Judge is valid param.
	 * 返回参数是否可用
	 * @return whether or not is valid param 是否可用
	 */
	public boolean isValidParam () {
	    boolean flag = true;
	    
        // Returns true as soon as any one value differs from its default. For example, scale 1.0,
        // angle 0, offset (0, 0.5) gives true. An instance from createWithDefualtParam gives
        // false.
        if ( this.mScale != DFScale ||
                this.mAngle != DFAngle ||
                this.mOffsetX != DFMOffsetX ||
                this.mOffsetY != DFMOffsetY ) {
            flag = true;
        } else {
            flag = false;
        }
	    
	    return flag;
	}
}
