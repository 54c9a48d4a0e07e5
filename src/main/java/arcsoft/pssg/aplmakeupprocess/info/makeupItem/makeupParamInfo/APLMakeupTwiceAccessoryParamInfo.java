/*
 * Extends the base makeup transform (scale, offset, angle, used here for the left eye) with a
 * second right-eye transform, a standard paint size and per-eye visibility flags, so one accessory
 * can be placed on both eyes. Outside the package, instances come from the static factories, which
 * fill every field through initWith. Each change is made by a clone method that copies all twelve
 * values and swaps in the new ones. The overrides of cloneWithAngle, cloneWithOffset and
 * cloneWithScale return this subtype so the extra fields survive, and equals and isValidParam
 * extend the base checks with them.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo;

public class APLMakeupTwiceAccessoryParamInfo extends APLMakeupParamInfo {
	/**
	 * Default size used by createWithDefualtParam, and by isValidParam to recognise an untouched
	 * parameter set.
	 */
	public static float DEFUALTSTANDARDSIZE = 24.0f;
    private float standardPaintSize;
    private boolean isLeftVisible;
    private boolean isRightVisible; 
    /**
     * Set to true by cloneWithLeftVisible and cloneWithRightVisible and carried over by the other
     * clone methods; the defaults and cloneWithoutStandardSize set it false. equals reads it,
     * isValidParam does not.
     */
    private boolean isChangeVisible;
    private float rightScale;             /* 右眼缩放比例 */
    private float rightAngle;             /* 右眼角度 */
    private float rOffsetX;               /* 右眼X坐标偏移 */
    private float rOffsetY;               /* 右眼Y坐标偏移 */
    
    APLMakeupTwiceAccessoryParamInfo() {}
    
    /**
     * Left values come as scale, offsets, angle but right values as scale, angle, offsets; all are
     * floats, so a swapped argument compiles and misplaces values silently.
     */
    public static APLMakeupTwiceAccessoryParamInfo createWith(float scale, float moveXOffset, float moveYOffset, float angle,
            float standardSize, boolean isLeftVisible, boolean isRightVisible, boolean isChangeVisible,
            float rScale, float rAngle, float rMoveXOffset, float rMoveYOffset) {
       APLMakeupTwiceAccessoryParamInfo param =  new APLMakeupTwiceAccessoryParamInfo();
       param.initWith(scale, moveXOffset, moveYOffset, angle, standardSize, 
               isLeftVisible, isRightVisible, isChangeVisible, rScale, rAngle, rMoveXOffset, rMoveYOffset);
       return param;
    }
	/**
	 * 创建默认参数的对象
	 */
    public static APLMakeupTwiceAccessoryParamInfo createWithDefualtParam() {
        // Both eyes start at scale 1, offset (0, 0), angle 0 and visible, with the change flag off
        // and size 24, which is exactly the state isValidParam reports as unused.
        APLMakeupTwiceAccessoryParamInfo makeupParamInfo = new APLMakeupTwiceAccessoryParamInfo();
        makeupParamInfo.initWith(DFScale, DFMOffsetX, DFMOffsetY, DFAngle, 
                DEFUALTSTANDARDSIZE, true, true, false, DFScale, DFAngle, DFMOffsetX, DFMOffsetY);
        return makeupParamInfo;
    }
    /**
     * 左眼是否可见改变
     */
    public APLMakeupTwiceAccessoryParamInfo cloneWithLeftVisible(boolean isLeftVisible) {
    	// Changing either eye's visibility forces isChangeVisible to true, even when the new value
    	// equals the current one.
    	return APLMakeupTwiceAccessoryParamInfo.createWith(this.getScale(), this.getOffsetX(), this.getOffsetY(),
    			this.getAngel(), this.getStandardPaintSize(), isLeftVisible, this.getRightVisible(),
    			true , this.getRightScale(), this.getRightAngle(), this.getROffsetX(), this.getROffsetY());
    }
    /**
     * 右眼角度改变
     */
    public APLMakeupTwiceAccessoryParamInfo cloneWithRightAngle(float angle) {
        // Right-eye transform clones keep the current visibility and change flag; only the named
        // value is replaced.
        return APLMakeupTwiceAccessoryParamInfo.createWith(this.getScale(), this.getOffsetX(), this.getOffsetY(),
        		this.getAngel(), this.getStandardPaintSize(), this.getLeftVisible(), this.getRightVisible(),
        		this.getChangeVisible() , this.getRightScale(), angle, this.getROffsetX(), this.getROffsetY());
    }
    /**
     * 右眼偏移改变
     */
    public APLMakeupTwiceAccessoryParamInfo cloneWithRightOffset(float rOffsetX, float rOffsetY) {
    	return APLMakeupTwiceAccessoryParamInfo.createWith(this.getScale(), this.getOffsetX(), this.getOffsetY(),
    			this.getAngel(), this.getStandardPaintSize(), this.getLeftVisible(), this.getRightVisible(),
    			this.getChangeVisible() , this.getRightScale(), this.getRightAngle(), rOffsetX, rOffsetY);
    }
    /**
     * 右眼缩放改变
     */
    public APLMakeupTwiceAccessoryParamInfo cloneWithRightScale(float rScale) {
    	return APLMakeupTwiceAccessoryParamInfo.createWith(this.getScale(), this.getOffsetX(), this.getOffsetY(),
    			this.getAngel(), this.getStandardPaintSize(), this.getLeftVisible(), this.getRightVisible(),
    			this.getChangeVisible() , rScale, this.getRightAngle(), this.getROffsetX(), this.getROffsetY());
    }
    /**
     * 右眼是否可见改变
     */
    public APLMakeupTwiceAccessoryParamInfo cloneWithRightVisible(boolean isRightVisible) {
    	return APLMakeupTwiceAccessoryParamInfo.createWith(this.getScale(), this.getOffsetX(), this.getOffsetY(),
    			this.getAngel(), this.getStandardPaintSize(), this.getLeftVisible(), isRightVisible,
    			true , this.getRightScale(), this.getRightAngle(), this.getROffsetX(), this.getROffsetY());
    }
    /**
     * 根据标准尺寸不同，返回克隆后的对象
     */
    public APLMakeupTwiceAccessoryParamInfo cloneWithStandardPaintSize(float standardPaintSize) {
        // Only the size changes; because isValidParam compares it with the default of 24, a
        // different size alone makes the parameters count as usable.
        return APLMakeupTwiceAccessoryParamInfo.createWith(this.getScale(), this.getOffsetX(), this.getOffsetY(),  this.getAngel(), 
        		standardPaintSize, this.getLeftVisible(), this.getRightVisible(), this.getChangeVisible(), 
        		this.getRightScale(), this.getRightAngle(), this.getROffsetX(), this.getROffsetY());
    }
    /**
     * 置为默认值
     */
    public APLMakeupTwiceAccessoryParamInfo cloneWithoutStandardSize() {
        // Resets both eye transforms and visibility to the defaults and clears the change flag,
        // but copies the current standard paint size instead of resetting it.
        return APLMakeupTwiceAccessoryParamInfo.createWith(DFScale, DFMOffsetX, DFMOffsetY, DFAngle, this.standardPaintSize,
                true, true, false, DFScale, DFAngle, DFMOffsetX, DFMOffsetY);
    }
    
    /**
     * 判断是否相等
     */
    @Override
    public boolean equals(Object obj) {
        boolean flag = false;
        
        if ( null == obj ) {
            return flag;
        }

        if (!(obj instanceof APLMakeupTwiceAccessoryParamInfo)) {
            return flag;
        }
        
        APLMakeupTwiceAccessoryParamInfo makeupParamInfo = (APLMakeupTwiceAccessoryParamInfo)obj;
        
        // super.equals checks the four left-eye values; the other eight fields must also match
        // exactly, with floats compared by ==.
        if ( super.equals(makeupParamInfo) &&
                this.standardPaintSize == makeupParamInfo.getStandardPaintSize() &&
                this.isLeftVisible == makeupParamInfo.getLeftVisible() &&
                this.isRightVisible == makeupParamInfo.getRightVisible() &&
                this.isChangeVisible == makeupParamInfo.getChangeVisible() &&
                this.rightScale == makeupParamInfo.getRightScale() &&
                this.rightAngle == makeupParamInfo.getRightAngle() &&
                this.rOffsetX == makeupParamInfo.getROffsetX() &&
                this.rOffsetY == makeupParamInfo.getROffsetY()) {
            flag = true;
        } else {
            flag = false;
        }
        
        return flag;
    }
    
    /** 
     * 获取是否改变
     */
    public boolean getChangeVisible() {
        return this.isChangeVisible;
    }
    /**
     * 获取左边是否被选择
     */
    public boolean getLeftVisible() {
        return this.isLeftVisible;
    }
 // Right eye getObject.
	public float getROffsetX() {
		return this.rOffsetX;
	}
	public float getROffsetY() {
		return this.rOffsetY;
	}
	public float getRightAngle() {
		return this.rightAngle;
	}
	public float getRightScale() {
		return this.rightScale;
	}   
    public boolean getRightVisible() {
        return this.isRightVisible;
    }
    /**
     * 获取StandardPaintSize 属性 
     */
    public float getStandardPaintSize() {
        return this.standardPaintSize;
    }

    void initWith(float scale, float moveXOffset, float moveYOffset, float angle,
            float standardPaintSize, boolean isLeftVisible, boolean isRightVisible, boolean isChangeVisible,
            float rightEyeScale, float rightEyeAngle, float rightEyeMoveXOffset, float rightEyeMoveYOffset) {
        // The left-eye values live in private base fields, so they are set through the base
        // initWith; the other eight are stored here.
        super.initWith(scale,  moveXOffset, moveYOffset,  angle);
        this.standardPaintSize = standardPaintSize;
        this.isLeftVisible = isLeftVisible;
        this.isRightVisible = isRightVisible;
        this.isChangeVisible = isChangeVisible;
        this.rightScale = rightEyeScale;
    	this.rightAngle = rightEyeAngle;
    	this.rOffsetX = rightEyeMoveXOffset;
    	this.rOffsetY = rightEyeMoveYOffset;
    }
    
    /**
     * 返回参数是否可用
     */
    @Override
    public boolean isValidParam () {
        boolean flag = true;
        
        // Returns false only when every compared field still holds its default: base transform
        // unchanged, size 24, both eyes visible, right transform at scale 1, offset (0, 0), angle
        // 0. Example: defaults with isRightVisible false give true; isChangeVisible is not tested.
        if ( !super.isValidParam() &&
                this.standardPaintSize == DEFUALTSTANDARDSIZE && 
                this.isLeftVisible == true &&
                this.isRightVisible == true &&
                this.rightScale == DFScale &&
                this.rightAngle == DFAngle &&
                this.rOffsetX == DFMOffsetX &&
                this.rOffsetY == DFMOffsetY) {
            flag = false;
        } else {
            flag = true;
        }
        
        return flag;
    }
	/**
	 * 重写克隆新对象方法，通过angle设置属性
	 * @return new APLMakeupTwiceAccessoryParamInfo
	 */
	@Override
	public APLMakeupTwiceAccessoryParamInfo cloneWithAngle(float angle) {
	    // The base versions would build a plain APLMakeupParamInfo and drop the size, flags and
	    // right-eye values; these overrides keep them.
	    return APLMakeupTwiceAccessoryParamInfo.createWith(this.getScale(), this.getOffsetX(), this.getOffsetY(),
	            angle, this.getStandardPaintSize(), this.getLeftVisible(), this.getRightVisible(),
	            this.getChangeVisible() , this.getRightScale(), this.getRightAngle(), this.getROffsetX(), this.getROffsetY());
	}
	/**
	 * 重写克隆新对象方法，通过offset(x,y)设置属性
	 * @return new APLMakeupTwiceAccessoryParamInfo
	 */
	@Override
	public APLMakeupTwiceAccessoryParamInfo cloneWithOffset(float offsetX, float offsetY) {
	    return APLMakeupTwiceAccessoryParamInfo.createWith(this.getScale(), offsetX, offsetY,
	            this.getAngel(), this.getStandardPaintSize(), this.getLeftVisible(), this.getRightVisible(),
	            this.getChangeVisible() , this.getRightScale(), this.getRightAngle(), this.getROffsetX(), this.getROffsetY());
	}
	/**
	 * 重写克隆新对象方法，通过scale设置属性
	 * @return new APLMakeupTwiceAccessoryParamInfo
	 */
	@Override
	public APLMakeupTwiceAccessoryParamInfo cloneWithScale(float scale) {
	    return APLMakeupTwiceAccessoryParamInfo.createWith(scale, this.getOffsetX(), this.getOffsetY(),
	    		getAngel(), this.getStandardPaintSize(), this.getLeftVisible(), this.getRightVisible(),
	    		this.getChangeVisible() , this.getRightScale(), this.getRightAngle(), this.getROffsetX(), this.getROffsetY());
	}
}
