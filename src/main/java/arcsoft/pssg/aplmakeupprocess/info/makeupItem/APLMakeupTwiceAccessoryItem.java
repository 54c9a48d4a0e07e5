/*
 * Represents an accessory makeup item made of a template identity, an empty-template identity, an
 * intensity and a parameter object carrying offsets, a right-hand offset, angle, scale and
 * standard paint size. Every variant is produced by createWith, which routes through initWith, so
 * each clone copies the current fields and swaps one part such as intensity, template or
 * parameters. Offsets are rescaled by multiplying both offset pairs by the width and height
 * factors. An item is valid when its template differs from the empty one and its intensity is
 * above zero.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTwiceAccessoryParamInfo;

public class APLMakeupTwiceAccessoryItem extends APLMakeupItem {
	private String templateIdentity;
	private String emptyTemplateIdentity;
	private int intensity;
	private APLMakeupTwiceAccessoryParamInfo paramInfo;

	APLMakeupTwiceAccessoryItem() {
	}

	/**
	 * The third argument, named tag, is stored as the template identity by initWith; the base
	 * item's own tag is set to null.
	 */
	public static APLMakeupTwiceAccessoryItem createWith(APLMakeupItemType itemType, boolean isEnabled, String tag,
			APLMakeupTwiceAccessoryParamInfo paramInfo, String emptyTemplateIdentity, int intensity) {
		APLMakeupTwiceAccessoryItem item = new APLMakeupTwiceAccessoryItem();

		item.initWith(itemType, isEnabled, tag, emptyTemplateIdentity, paramInfo, intensity);

		return item;
	}

	/**
	 * Scales the left and right offsets separately by width and height, e.g. offset (10, 4) with
	 * factors 2 and 0.5 becomes (20, 2); the result is created enabled whatever this item's state.
	 */
	public APLMakeupTwiceAccessoryItem cloneWidthScale(float scaleWidth, float scaleHeight) {
		APLMakeupTwiceAccessoryParamInfo paramInfo = this.paramInfo;
		APLMakeupTwiceAccessoryParamInfo clonedParminfo = paramInfo
				.cloneWithOffset(paramInfo.getOffsetX() * scaleWidth, paramInfo.getOffsetY() * scaleHeight)
				.cloneWithRightOffset(paramInfo.getROffsetX() * scaleWidth, paramInfo.getROffsetY() * scaleHeight);

		return APLMakeupTwiceAccessoryItem.createWith(this.getItemType(), true, this.templateIdentity, clonedParminfo,
				this.emptyTemplateIdentity, this.intensity);
	}

	/**
	 * Replaces the parameters with the defaults from createWithDefualtParam under the given
	 * template, keeping enabled state, empty template and intensity.
	 */
	public APLMakeupTwiceAccessoryItem cloneWithDefualtParamInfo(String templateIdentity) {
		APLMakeupTwiceAccessoryParamInfo _paramInfo = APLMakeupTwiceAccessoryParamInfo.createWithDefualtParam();

		return APLMakeupTwiceAccessoryItem.createWith(this.getItemType(), this.isEnabled(), templateIdentity,
				_paramInfo, this.getEmptyTemplateIdentity(), this.getIntensity());
	}

	public APLMakeupTwiceAccessoryItem cloneWithIntensity(int intensity) {
		return APLMakeupTwiceAccessoryItem.createWith(this.getItemType(), this.isEnabled(), this.getTemplateIdentity(),
				this.getParamInfo(), this.getEmptyTemplateIdentity(), intensity);
	}

	public APLMakeupTwiceAccessoryItem cloneWithParamInfo(APLMakeupTwiceAccessoryParamInfo apl_paramInfo) {
		return APLMakeupTwiceAccessoryItem.createWith(this.getItemType(), this.isEnabled(), this.getTemplateIdentity(),
				apl_paramInfo, this.getEmptyTemplateIdentity(), this.getIntensity());
	}

	/**
	 * The new paint size goes through the parameter object's cloneWithStandardPaintSize, and the
	 * object it returns is what the new item holds; template, enabled state and intensity carry
	 * over.
	 */
	public APLMakeupTwiceAccessoryItem cloneWithStandardPaintSize(float standardPaintSize) {
		APLMakeupTwiceAccessoryParamInfo _paramInfo = this.getParamInfo();

		_paramInfo = _paramInfo.cloneWithStandardPaintSize(standardPaintSize);

		return APLMakeupTwiceAccessoryItem.createWith(this.getItemType(), this.isEnabled(), this.getTemplateIdentity(),
				_paramInfo, this.getEmptyTemplateIdentity(), this.getIntensity());
	}

	public APLMakeupTwiceAccessoryItem cloneWithTemplateIdentity(String identity) {
		return APLMakeupTwiceAccessoryItem.createWith(this.getItemType(), this.isEnabled(), identity, this.getParamInfo(),
				this.getEmptyTemplateIdentity(), this.getIntensity());
	}

	/**
	 * Combines a template change with a new standard paint size in a single new item.
	 */
	public APLMakeupTwiceAccessoryItem cloneWithTemplateIdentity(String identity, float standardPaintSize) {
		APLMakeupTwiceAccessoryParamInfo _paramInfo = this.getParamInfo();

		_paramInfo = _paramInfo.cloneWithStandardPaintSize(standardPaintSize);

		return APLMakeupTwiceAccessoryItem.createWith(this.getItemType(), this.isEnabled(), identity, _paramInfo,
				this.getEmptyTemplateIdentity(), this.getIntensity());
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (this == o) {
			return true;
		}

		if (!(o instanceof APLMakeupTwiceAccessoryItem)) {
			return false;
		}

		if (!super.equals(o)) {
			return false;
		}

		APLMakeupTwiceAccessoryItem item = (APLMakeupTwiceAccessoryItem) o;

		// Intensity, current template, empty-template identity and the parameter object all take
		// part in equality, after the base comparison passes.
		return this.intensity == item.intensity
				&& APLMakeupItem.whetherSameObject(this.templateIdentity, item.getTemplateIdentity())
				&& APLMakeupItem.whetherSameObject(this.emptyTemplateIdentity, item.emptyTemplateIdentity)
				&& APLMakeupItem.whetherSameObject(this.paramInfo, item.paramInfo);
	}

	public float getAngle() {
		return this.paramInfo.getAngel();
	}

	public String getEmptyTemplateIdentity() {
		return this.emptyTemplateIdentity;
	}

	public int getIntensity() {
		return this.intensity;
	}

	public APLMakeupTwiceAccessoryParamInfo getParamInfo() {
		return this.paramInfo;
	}

	public float getScale() {
		return this.paramInfo.getScale();
	}

	public float getStandardPaintSize() {
		return this.paramInfo.getStandardPaintSize();
	}

	public String getTemplateIdentity() {
		return this.templateIdentity;
	}

	/**
	 * Returns the same intensity as getIntensity.
	 */
	public int getTemplateIntensity() {
		return this.intensity;
	}

	void initWith(APLMakeupItemType itemType, boolean isEnabled, String templateIdentity, String emptyTemplateIdentity,
			APLMakeupTwiceAccessoryParamInfo paramInfo, int intensity) {
		// Passes null for the base tag; the template identity is kept in this class's own field
		// instead.
		this.baseInitWith(itemType, isEnabled, null);

		this.templateIdentity = templateIdentity;
		this.emptyTemplateIdentity = emptyTemplateIdentity;
		this.paramInfo = paramInfo;
		this.intensity = intensity;
	}

	public boolean isNormalTemplate() {
		return !APLMakeupItem.whetherSameObject(this.templateIdentity, this.emptyTemplateIdentity);
	}

	@Override
	public boolean isValidParam() {
		// Does not call the base validity check; e.g. a real template with intensity 0 is still
		// invalid.
		return this.isNormalTemplate() && this.intensity > 0;
	}
}
