/*
 * Moves makeup settings between a face session's current makeup items and a BlurParams object,
 * with both directions going through MakeupToolConfig. applyMakeupStyle loads a serialized style
 * into the session for a moment, reads each item into a config, puts the previous makeup back and
 * copies the config onto params. saveStyle goes the other way: it builds a config from params,
 * restores the previous style, merges the config as JSON into the session and serializes the
 * resulting items. All steps share MakeupEngine.faceSession, keyed by params.getSessionKey(), so
 * the order of load, read and restore decides what ends up in the session.
 */
package app.makeup.bridge;

import android.text.TextUtils;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupLipItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorTwoIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateMultiColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleSaver;

import com.SelneTix.tools.GsonUtil;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupConfigBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupMBABean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupParamBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupStyleBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupToolConfig;

import app.config.MakeupEngine;

import app.image.ImageUtils;

import java.util.HashMap;

import params.BlurParams;

public class MakeupStyleUtil {
	/**
	 * Returns a default config when no session exists for the key; otherwise each item type is
	 * looked up separately, and an absent item leaves its config field at the default value.
	 */
	private static MakeupToolConfig collectMakeupParams(BlurParams params){
		MakeupToolConfig config = new MakeupToolConfig();
		if(MakeupEngine.faceSession.getSession(params.getSessionKey())!=null){
			// The map is raw and keyed by item type, and every cast below assumes the key holds
			// that item class.
			HashMap items = MakeupEngine.faceSession.getSession(params.getSessionKey()).getCurMakeupItemsDictionary();
			APLMakeupIntensityItem AntiShine = (APLMakeupIntensityItem) items.get(APLMakeupItemType.APLMakeupItemType_AntiShine);
			if(AntiShine!=null){
				// Anti-shine intensity is kept in the rotation field and read back through
				// getRotation in applyMakeupStyle, so the two field mappings must change together.
				config.setRotation(AntiShine.getIntensity());
			}

			APLMakeupIntensityItem skinSoften = (APLMakeupIntensityItem) items.get(APLMakeupItemType.APLMakeupItemType_SkinSoften);
			if(skinSoften!=null){
				config.setIntensity(skinSoften.getIntensity());
			}

			APLMakeupIntensityItem teethWhiten = (APLMakeupIntensityItem) items.get(APLMakeupItemType.APLMakeupItemType_TeethWhiten);
			if(teethWhiten!=null){
				config.setPadding(teethWhiten.getIntensity());
			}

			APLMakeupIntensityItem skinWhiten = (APLMakeupIntensityItem) items.get(APLMakeupItemType.APLMakeupItemType_SkinWhiten);
			if(skinWhiten!=null){
				config.setOffsetX(skinWhiten.getIntensity());
			}

			APLMakeupIntensityItem deblemish = (APLMakeupIntensityItem) items.get(APLMakeupItemType.APLMakeupItemType_DeBlemish);
			if(deblemish!=null){
				config.setSize(deblemish.getIntensity());
			}

			// The lip finish is written to strokeFont in the order Lipstick, Gloss, Matte,
			// LipGlitter, so the last item present wins; for example, lipstick plus matte gives
			// "Matte", and applyMakeupStyle then leaves lipstick disabled although its intensity
			// and color are still copied.
			APLMakeupColorItem lipstick= (APLMakeupColorItem) items.get(APLMakeupItemType.APLMakeupItemType_Lipstick);
			if(lipstick!=null){
				config.setStrokeSize(lipstick.getIntensity());
				config.setStrokeColor(ImageUtils.colorToHex(lipstick.getColorValue()));
				config.setStrokeFont("Lipstick");
			}

			APLMakeupIntensityItem gloss = (APLMakeupIntensityItem) items.get(APLMakeupItemType.APLMakeupItemType_Gloss);
			if(gloss!=null){
				config.setStrokeFont("Gloss");
			}

			APLMakeupIntensityItem addMatte = (APLMakeupIntensityItem) items.get(APLMakeupItemType.APLMakeupItemType_LipMatte);
			if(addMatte!=null){
				config.setStrokeFont("Matte");
			}

			APLMakeupLipItem lipGlitter = (APLMakeupLipItem) items.get(APLMakeupItemType.APLMakeupItemType_LipGlitter);
			if(lipGlitter!=null&&lipGlitter.getLipType()!=null){
				if(lipGlitter.getLipType().equals(APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeShimmer)){
					config.setStrokeFont("Shimmer");
				}else if(lipGlitter.getLipType().equals(APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeMetallic)){
					config.setStrokeFont("Metallic");
				}
			}


			// From here on an item is copied only when isEnabled(), while the items above are
			// copied whenever they are present.
			APLMakeupIntensityItem depouch = (APLMakeupIntensityItem) items.get(APLMakeupItemType.APLMakeupItemType_DePouch);
			if(depouch!=null&&depouch.isEnabled()){
				config.setOffsetY(depouch.getIntensity());
			}

			APLMakeupTemplateColorTwoIntensityItem eyebrow = (APLMakeupTemplateColorTwoIntensityItem) items.get(APLMakeupItemType.APLMakeupItemType_Eyebrow);
			if(eyebrow!=null&&eyebrow.isEnabled()){
				MakeupParamBean border = new MakeupParamBean();
				border.setIntensity(eyebrow.getIntensity());
				// MakeupModel maps the template identity back to a catalog id, and the thick
				// intensity is stored in the type field.
				border.setIndex(MakeupModel.findEyebrowIdByTemplate(eyebrow.getTemplateIdentity()));
				border.setType(eyebrow.getThickIntensity());
				border.setColor(ImageUtils.colorToHex(eyebrow.getColorValue()));
				border.setFile(eyebrow.getTemplateIdentity());
				config.getBorder().setValues(border);
			}
			APLMakeupTemplateMultiColorItem blush = (APLMakeupTemplateMultiColorItem) items.get(APLMakeupItemType.APLMakeupItemType_Blush);
			if(blush!=null&&blush.isEnabled()){
				String id = blush.getTemplateIdentity();
				int count = blush.getColorCount();
				// One layer is added per color parameter, in index order, so a color count of zero
				// gives a blush entry with no layers.
				MakeupConfigBean background = new MakeupConfigBean();
				background.setPriority(MakeupModel.findBlushIdByTemplate(id));
				background.setConfigFile(id);
				for(int i=0;i<count;i++){
					APLMakeupColorParamItemImpl colorParamItem = blush.getColorParamItemAtIndex(i);
					MakeupConfigBean.MakeupLayerBean layer = new MakeupConfigBean.MakeupLayerBean(ImageUtils.colorToHex(colorParamItem.getColorValue()),colorParamItem.getIntensity(),false);
					background.getLayers().add(layer);
				}
				config.getBackground().setValues(background);
			}
			APLMakeupColorItem foundation = (APLMakeupColorItem) items.get(APLMakeupItemType.APLMakeupItemType_Foundation);
			if(foundation!=null&&foundation.isEnabled()){
				config.setFillFont("Foundation");
				config.setFillColor(ImageUtils.colorToHex(foundation.getColorValue()));
				config.setFillSize(foundation.getIntensity());
			}
			APLMakeupTwiceTemplateColorItem eyelash = (APLMakeupTwiceTemplateColorItem) items.get(APLMakeupItemType.APLMakeupItemType_Eyelash);
			if(eyelash!=null&&eyelash.isEnabled()){
				String upper = eyelash.getUpperTemplateIdentity();
				String lower= eyelash.getLowerTemplateIdentity();
				// The true color parameter supplies type and the main color, and the false one
				// supplies strength and the default-template color; order is their maximum, so
				// type 30 and strength 60 give order 60.
				int type = eyelash.colorParamItem(true).getIntensity();
				int strength = eyelash.colorParamItem(false).getIntensity();
				int index = MakeupModel.findEyelashIdByTemplates(upper,lower,type,strength);
				MakeupStyleBean template= new MakeupStyleBean();
				template.setLevel(index);
				template.setFile(upper);
				template.setThumbFile(lower);
				template.setOrder(Math.max(type,strength));
				template.setStrength(strength);
				template.setType(type);
				template.setTemplate(ImageUtils.colorToHex(eyelash.colorParamItem(true).getColorValue()));
				template.setDefaultTemplate(ImageUtils.colorToHex(eyelash.colorParamItem(false).getColorValue()));
				config.getShadow().setValues(template);
			}
		}
		return config;
	}

	// Applies the style temporarily to read its parameters, then restores the previous makeup.
	private static MakeupToolConfig loadMakeupParams(String style,BlurParams params){
		if(TextUtils.isEmpty(style)){
			return new MakeupToolConfig();
		}else{
			// The current makeup is exported first so it can be put back once the new style has
			// been read.
			String preMakeUp = MakeupEngine.faceSession.exportStyle(params.getSessionKey());
			MakeupEngine.faceSession.loadStyle(style.getBytes(),params.getSessionKey());
			MakeupToolConfig config = collectMakeupParams(params);
			// Restoring must come after collecting, because collecting reads whatever the session
			// holds at that moment.
			restoreMakeup(preMakeUp,params);
			return config;
		}
	}
	/**
	 * Returns the serialized items after the params are merged in, or preMakeUp unchanged when no
	 * session exists for the key.
	 */
	public static String saveStyle(String preMakeUp,BlurParams params){
		if(MakeupEngine.faceSession.getSession(params.getSessionKey())!=null){
			// Stays empty when the saver returns null or no bytes, so callers get "" rather than
			// null.
			String newStyle = "";
			MakeupToolConfig config = new MakeupToolConfig(params.getSkinSoftenLevel(), params.getAntiShineLevel(),
					params.getTeethWhitenLevel(), params.getLipstickParam(), params.getDeBlemishLevel(),
					params.getSkinWhitenLevel(), params.getDePouchLevel(), params.getFoundationParam(),
					params.getEyebrowParam(), params.getBlushParam(), params.getEyelashParam());
			MakeupMBABean bean = new MakeupMBABean(config);
			// Restoring before the merge means the params are layered onto preMakeUp, or onto a
			// reset session when preMakeUp is empty, rather than onto the session's current items.
			restoreMakeup(preMakeUp,params);
			String style = GsonUtil.getGson().toJson(bean);
			MakeupEngine.faceSession.getSession(params.getSessionKey()).mergeMBA(style.getBytes());
			byte[] makeupData = APLStyleSaver.saveStyleWithMakeupItems(MakeupEngine.faceSession.getSession(params.getSessionKey()).getCurMakeupItemsDictionary());
			if(makeupData!=null&&makeupData.length>0){
				// The bytes are decoded with the platform default charset, matching the getBytes
				// calls used when styles are loaded.
				newStyle = new String(makeupData);
			}
			return newStyle;
		}
		return preMakeUp;
	}

	/**
	 * A null or empty style resets the session instead of being loaded.
	 */
	private static void restoreMakeup(String preMakeUp,BlurParams params){
		if(!TextUtils.isEmpty(preMakeUp)){
			MakeupEngine.faceSession.loadStyle(preMakeUp.getBytes(),params.getSessionKey());
		}else{
			MakeupEngine.faceSession.resetStyle(params.getSessionKey());
		}
	}


	/**
	 * An empty style skips the session entirely, and params then receive MakeupToolConfig's
	 * default values.
	 */
	public static void applyMakeupStyle(BlurParams params,String style){
		MakeupToolConfig config = loadMakeupParams(style,params);
		params.setSkinSoftenLevel(config.getIntensity());
		params.setAntiShineLevel(config.getRotation());
		params.setDeBlemishLevel(config.getSize());
		params.setSkinWhitenLevel(config.getOffsetX());
		params.setTeethWhitenLevel(config.getPadding());

		// Lipstick and foundation are marked unselected, and their enabled flags come only from
		// the recorded names.
		params.getLipstickParam().setSelected(false);
		params.getLipstickParam().setCount(config.getStrokeSize());
		params.getLipstickParam().setValue(config.getStrokeColor());
		params.getLipstickParam().setName(config.getStrokeFont());
		params.setLipstickEnabled(!TextUtils.isEmpty(config.getStrokeFont())&&config.getStrokeFont().equals("Lipstick"));
		params.setDePouchLevel(config.getOffsetY());
		// Eyelash, eyebrow and blush are copied whole from the shadow, border and background beans
		// filled in collectMakeupParams.
		params.getEyelashParam().setValues(config.getShadow());
		params.getEyebrowParam().setValues(config.getBorder());
		params.getBlushParam().setValues(config.getBackground());

		params.getFoundationParam().setValue(config.getFillColor());
		params.getFoundationParam().setName(config.getFillFont());
		params.getFoundationParam().setCount(config.getFillSize());
		params.getFoundationParam().setSelected(false);
		params.setFoundationEnabled(!TextUtils.isEmpty(config.getFillFont())&&config.getFillFont().equals("Foundation"));
	}
}
