/*
 * Holds an ordered list of frame names with a start offset and a frame rate, and can be copied and
 * serialized. getFrame wraps any index around the list, and the frame rate sets each frame's
 * duration.
 */
package app.frames;

import java.util.ArrayList;
import java.util.List;

public class FrameSequence implements java.io.Serializable {
    int offset;
    List<String> frames = new ArrayList<>();
    int fps = 15;

    public FrameSequence copy() {
        FrameSequence frameSequence = new FrameSequence();
        frameSequence.offset = offset;
        // Copies the list itself so that changes to the copy leave the source unchanged; the frame
        // strings are shared.
        frameSequence.frames = new ArrayList<>(getFrames());
        frameSequence.setFps(fps);
        return frameSequence;
    }

    public long getFrameDurationMs() {
        // Integer division truncates, so the default 15 fps gives 66 ms rather than 66.67.
        return 1000 / fps;
    }

    public int getOffset() {
        return offset;
    }

    public String getFrame(int frameIndex) {
        // Wraps the index, so index 17 over 5 frames returns frame 2; the list must not be empty.
        return frames.get(frameIndex % frames.size());
    }

    public List<String> getFrames() {
        return frames;
    }

    public void clearFrames(){
        if(frames!=null){
            frames.clear();
        }
    }

    public void setFps(int fps) {
        // Non-positive rates are ignored, so fps stays positive and getFrameDurationMs never
        // divides by zero.
        if (fps <= 0) {
            return;
        }
        this.fps = fps;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
