/*
 * Holds one person's id, frame id, thumbnail bitmap, face count, face rectangle and model bytes,
 * and the private constructor leaves the static factory as the only way to build one. After that
 * only the face count changes. The thumbnail is recycled either by an explicit call or from
 * finalize.
 */
package arcsoft.pssg.engineapi;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class APLPerson {
    
    /**
     * Stores each argument by reference, so the caller's bitmap, rect and byte array are shared
     * with the person.
     */
    public static APLPerson createWith(Integer personID, Integer personFrameID, Bitmap personThumb,
            Integer personFaceCount, Rect personFaceRect, byte[] personModelData) {
        APLPerson person = new APLPerson();
        
        person.pid = personID;
        person.frameID = personFrameID;

        person.thumb = personThumb;

        person.faceCount = personFaceCount;
        person.faceRect = personFaceRect;

        person.modelData = personModelData;
        return person;
    }

    private APLPerson() {

    }
    
    @Override
    protected void finalize() throws Throwable {
        recyclePersonData();
        super.finalize();
    }

    private Integer pid;

    private Integer frameID;
    private Bitmap thumb;

    private Integer faceCount;
    private Rect faceRect;

    private byte[] modelData;


    public Integer getPersonFaceCount() {
        return faceCount;
    }

    public Rect getPersonFaceRect() {
        return faceRect;
    }

    public Integer getPersonFrameID() {
        return frameID;
    }

    public Integer getPersonID() {
        return pid;
    }

    public byte[] getPersonModelData() {
        return modelData;
    }

    public Bitmap getPersonThumb() {
        return thumb;
    }

    /**
     * Unboxes and reboxes the Integer, so a person built with a null face count throws
     * NullPointerException here.
     */
    public void increaseFaceCount() {
        this.faceCount++;
    }

    public void recyclePersonData() {
        if (null != thumb) {
            thumb.recycle();
        }
    }

}
