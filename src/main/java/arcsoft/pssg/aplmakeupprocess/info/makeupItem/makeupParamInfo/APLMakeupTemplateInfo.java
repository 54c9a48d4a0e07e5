/*
 * Bundles a template identity, an empty-template identity, a transform param object and an integer
 * intensity into one value with no public setters. Each change goes through a clone or create
 * method that builds a new object through createWith, copying every field it does not replace.
 * isValidParam combines the param object's own check with a positive intensity and a template
 * identity that differs from the empty one. Choosing the empty template or zero intensity
 * therefore makes the whole item count as unused.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo;

public class APLMakeupTemplateInfo {
	private String templateIdentity;
    private String emptyTemplateIdenity;
    private APLMakeupParamInfo paramInfo;
    private int intensity;
    
    /**
     * Package-private, so code outside this package gets instances only through createWith and the
     * clone methods.
     */
    APLMakeupTemplateInfo() {}
    
    public static APLMakeupTemplateInfo createWith(String templateIdentity, 
            String emptyTemplateIden, APLMakeupParamInfo paramInfo, int intensity) {
    	APLMakeupTemplateInfo makeupTemplateInfo = new APLMakeupTemplateInfo();
    	makeupTemplateInfo.initWith(templateIdentity, emptyTemplateIden, paramInfo, intensity);
        return makeupTemplateInfo;
    }

    /**
     * Null-safe equality: the same reference, including both null, gives true; exactly one null
     * gives false; otherwise the left operand's equals decides.
     */
    public static boolean whetherSameObject(Object lOperand, Object rOperand) {
        boolean flag = true;
        
        if ( lOperand == rOperand ) {
            return flag;
        }
        
        if ( null == lOperand || null == rOperand ) {
            return false;
        }
        
        flag = lOperand.equals(rOperand);
        
        return flag;
    }
    /**
     * Clone to new one by template identity, use default param as param.
     * 通过模板标识克隆到新妆容，并使用默认参数
     * @return new APLMakeupTemplateInfo
     */
    public APLMakeupTemplateInfo cloneWithDefualtParamInfo(String templateIdentity) {
        // The identity is replaced and the transform reset to the base defaults (scale 1, offset
        // (0, 0), angle 0), while the empty identity and intensity are kept.
        APLMakeupParamInfo makeupParamInfo = APLMakeupParamInfo.createWithDefualtParam();
        APLMakeupTemplateInfo cloneMakeupTemplateInfo = APLMakeupTemplateInfo.createWith(
        		templateIdentity, this.getEmptyTemplateIdenity(), makeupParamInfo, this.getIntensity());
        return cloneMakeupTemplateInfo;
    }
	/**
	 * Clone to new one by makeup param.
	 * 通过妆容参数克隆到新妆容对象
	 * @return new APLMakeupTemplateInfo
	 */
    public APLMakeupTemplateInfo cloneWithParamInfo(APLMakeupParamInfo makeupParamInfo) {
    	APLMakeupTemplateInfo cloneMakeupTemplateInfo = APLMakeupTemplateInfo.createWith(
                this.getTemplateIdentity(), this.getEmptyTemplateIdenity(), makeupParamInfo, this.getIntensity());
        return cloneMakeupTemplateInfo;
    }
    /**
     * Clone to new one by template identity.
     * 依据妆容标识符，克隆到新妆容对象
     * @return new APLMakeupTemplateInfo
     */
    public APLMakeupTemplateInfo cloneWithTemplateIdentity(String templateIdentity) {
        // The new object refers to the same param object as this one rather than to a copy.
        APLMakeupTemplateInfo cloneMakeupTemplateInfo = APLMakeupTemplateInfo.createWith(
                templateIdentity, this.getEmptyTemplateIdenity(), this.getMakeupParamInfo(), this.getIntensity());
        
        return cloneMakeupTemplateInfo;
    }
   	/**
   	 * Clone to new one by tempate intensity.
   	 * 依据妆容强度，得到新的妆容对象
   	 * @return new APLMakeupTemplateInfo
   	 */
    public APLMakeupTemplateInfo createWithTemplateIntensity( int intensity ) {
        // Named create rather than clone, but it likewise copies identity, empty identity and
        // param object and replaces only the intensity.
        APLMakeupTemplateInfo cloneMakeupTemplateInfo = APLMakeupTemplateInfo.createWith(
        		this.getTemplateIdentity(), this.getEmptyTemplateIdenity(), this.getMakeupParamInfo(), intensity);
        
        return cloneMakeupTemplateInfo;
    }
    @Override
    public boolean equals(Object obj) {
        boolean flag = false;
        
        if ( null == obj ) {
            return false;
        }
        if (!(obj instanceof APLMakeupTemplateInfo)) {
            return false;
        }
        
        APLMakeupTemplateInfo makeupTemplateInfo = (APLMakeupTemplateInfo)obj;

        // Compares the template identity and param object through whetherSameObject, so null on
        // both sides matches, plus the intensity; the empty-template identity is not compared.
        if ( whetherSameObject(this.templateIdentity, makeupTemplateInfo.getTemplateIdentity()) 
                && whetherSameObject(this.paramInfo, makeupTemplateInfo.paramInfo)
                && (this.intensity == makeupTemplateInfo.getIntensity()) ) {
            flag = true;
        }
        
        return flag;
    }
    
    public String getEmptyTemplateIdenity() {
        return emptyTemplateIdenity;
    }
    /**
     * Get intensity.
     * 返回妆容强度
     */
    public int getIntensity() {
        return intensity;
    }
    /**
     * Get makeup param.
     * 返回妆容参数
     */
    public APLMakeupParamInfo getMakeupParamInfo() {
        return paramInfo;
    }
    
    public String getTemplateIdentity() {
    	return templateIdentity;
    }
    /**
     * Init with params.
     * 初始化妆容参数
     */
    void initWith(String templateIdentity, String emptyTemplateIden,
    		APLMakeupParamInfo paramInfo, int intensity) {
    	 this.templateIdentity = templateIdentity;
    	 this.emptyTemplateIdenity = emptyTemplateIden;
    	 this.paramInfo = paramInfo;
    	 this.intensity = intensity;
    }
    /**
     * Judge is normal template.
     * 返回是否是普通模板
     */
    public boolean isNormalTemplate() {
        // Requires a non-null templateIdentity, since equals is called on it; a null
        // emptyTemplateIdenity just yields true.
        return !this.templateIdentity.equals(this.emptyTemplateIdenity);
    }
    /**
     * Judge is valid param.
     * 返回参数是否可用
     */
    public boolean isValidParam () {
        boolean flag = false;
        
        // Requires a non-null paramInfo. Example: a param object whose own isValidParam is false
        // gives false even with intensity 50, and a changed param with intensity 0 also gives
        // false.
        if ( this.paramInfo.isValidParam() &&
                this.intensity > 0 && 
                this.isNormalTemplate()) {
            flag = true;
        }
        
        return flag;
    }
}
