/*
 * Contract for a live face tracker: init with a mode, context and config data, process preview
 * RawImages into a FaceInfo, choose persons with setSelectedPerson, and uninit.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;

import java.util.ArrayList;

public interface APLLiveFaceTracking {
    
    public boolean init(int mode, Context context, UserData configData);
    
    public boolean process(RawImage previewData, FaceInfo liveFaceInfo);
    
    public void setSelectedPerson(ArrayList<APLPerson> arrayList);
    
    public void uninit();
}
