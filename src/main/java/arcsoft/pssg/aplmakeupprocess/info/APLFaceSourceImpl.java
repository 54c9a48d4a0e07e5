/*
 * Adapts a face model and outline pair to APLFaceSource, taking key points from the outline and
 * face rectangle and roll from the model. createFaceSourceImpl returns null unless both are given,
 * which lets the three interface methods dereference the fields without checks.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import android.graphics.Rect;

import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLFaceSource;

public class APLFaceSourceImpl implements APLFaceSource {
	private APLFaceModel m_faceModel;
	private APLFaceOutline m_faceOutline;
	
	private APLFaceSourceImpl() {}
	
	public static APLFaceSourceImpl createFaceSourceImpl(APLFaceModel faceModel, APLFaceOutline faceOutline) {
		if(faceModel == null || faceOutline == null) {
			return null;
		}
		
		APLFaceSourceImpl instance = new APLFaceSourceImpl();
		instance.m_faceModel = faceModel;
		instance.m_faceOutline = faceOutline;
		
		return instance;
	}
	
	public APLFaceModel faceModel() { return m_faceModel; }
	public APLFaceOutline faceOutline() { return m_faceOutline; }
	
	@Override
	public float[] getAllKeyPoints() {
		return m_faceOutline.getAllKeyPoints();
	}

	@Override
	public Rect getFaceRect() {
		return m_faceModel.getFaceRect();
	}

	@Override
	public int getRollDegree() {
		return m_faceModel.getRollDegree();
	}

}
