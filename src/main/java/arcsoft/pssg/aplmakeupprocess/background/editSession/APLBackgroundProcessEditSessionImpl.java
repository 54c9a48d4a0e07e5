/*
 * Base edit session, shared by the colour, intensity, matting and texture sessions. It keeps the
 * item type and session type set once through initWithType, plus a weak reference to a delegate
 * that owns the actual makeup items. The session stores no item of its own: subclasses read the
 * current item through getMakeupItem and write replacements through the delegate's setter. Callers
 * must create the session, call setDelegate and only then edit. Because the reference is weak, the
 * delegate must be held strongly elsewhere.
 */
package arcsoft.pssg.aplmakeupprocess.background.editSession;

import android.graphics.Point;
import android.graphics.RectF;

import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditSessionType;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.BackgroundProcessResultCallback;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMakeupItem;

import java.lang.ref.WeakReference;

public class APLBackgroundProcessEditSessionImpl implements APLBackgroundProcessItemEditSession {
    /**
     * Weak, so a session does not keep its owner alive; null until setDelegate is called.
     */
    private WeakReference<APLBackgroundProcessItemEditSessionDelegate> delegate;
    private APLBackgroundProcessEditItemType itemType;
    private APLBackgroundProcessEditSessionType sType;

    /**
     * Contract between a session and the object that stores items by item type: lookup and
     * replacement of items, image geometry, and the temporary result.
     */
    public interface APLBackgroundProcessItemEditSessionDelegate {
        RectF getBackgroundDestinationImageRect(APLBackgroundProcessEditItemType editItemType);

        APLBGMakeupItem getBackgroundProcessMakeupItemWithType(APLBackgroundProcessEditItemType editItemType);

        Point getBackgroundProcessOriginalImageSize();

        void getTemporaryBackgroundResult(BackgroundProcessResultCallback callback);

        boolean setBackgroundProcessMakeupItemWithType(APLBackgroundProcessEditItemType editItemType, APLBGMakeupItem makeupItem);
    }

    APLBackgroundProcessEditSessionImpl() {
    }

    /**
     * Creates a plain session with an explicit session type; subclasses instead pass their own
     * fixed type through their one-argument initWithType.
     */
    public static APLBackgroundProcessEditSessionImpl createWithType(APLBackgroundProcessEditItemType itemType, APLBackgroundProcessEditSessionType aplSType) {
        APLBackgroundProcessEditSessionImpl session = new APLBackgroundProcessEditSessionImpl();
        session.initWithType(itemType, aplSType);
        return session;
    }

    /**
     * Package-private and called right after construction; neither field is checked for null here.
     */
    void initWithType(APLBackgroundProcessEditItemType itemType, APLBackgroundProcessEditSessionType aplSType) {
        this.itemType = itemType;
        this.sType = aplSType;
    }

    public APLBackgroundProcessEditItemType getEditItemType() {
        return this.itemType;
    }

    /**
     * Returns null both when no delegate was ever set and when the referenced delegate has been
     * garbage-collected.
     */
    final APLBackgroundProcessItemEditSessionDelegate getEditSessonDelegate() {
        return this.delegate != null ? this.delegate.get() : null;
    }

    /**
     * Dereferences the delegate directly, so it needs a live delegate; it returns whatever item
     * the delegate holds for this session's item type, which may be null.
     */
    public APLBGMakeupItem getMakeupItem() {
        return getEditSessonDelegate().getBackgroundProcessMakeupItemWithType(getEditItemType());
    }

    public APLBackgroundProcessEditSessionType getSessionType() {
        return this.sType;
    }

    /**
     * Each call replaces the previous reference with a new WeakReference; passing null leaves a
     * reference whose get() returns null.
     */
    public final void setDelegate(APLBackgroundProcessItemEditSessionDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }
}
