/*
 * Holds a list of circular spots, each a point plus a radius, and wraps the list as a makeup item
 * of the mole-remove type. Items are built only through createWith, which copies the caller's list
 * and marks the item enabled only when the list has at least one entry. cloneWithScale builds a
 * new scaled entry for each non-null entry and passes the new list back through createWith, so the
 * enabled flag is worked out again for the result. equals and isValidParam both depend on the list
 * that createWith stores.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import android.graphics.Point;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

import java.util.ArrayList;

public class APLMakeupMoleRemoveItem extends APLMakeupItem {
    /**
     * Set only by createWith, to a new ArrayList over the caller's entries: adding to or removing
     * from the caller's list later does not change this one, but the entry objects themselves are
     * shared.
     */
    private ArrayList<APLMakeupMoleRemoveItemInfo> m_itemInfos;

    private APLMakeupMoleRemoveItem() {
        super();
    }

    public static class APLMakeupMoleRemoveItemInfo {
        private Point m_point;
        private int m_radius; //半径

        private APLMakeupMoleRemoveItemInfo() {
        }

        /**
         * A null point leaves the new Point at its default (0,0) rather than failing; a non-null
         * point is copied, so the caller's Point can change without affecting this entry.
         */
        public static APLMakeupMoleRemoveItemInfo createWith(Point point, int radius) {
            APLMakeupMoleRemoveItemInfo instance = new APLMakeupMoleRemoveItemInfo();
            instance.m_point = new Point();
            if (null != point) {
                instance.m_point.set(point.x, point.y);
            }
            instance.m_radius = radius;
            return instance;
        }

        /**
         * Coordinates scale on their own axes and the int casts truncate; the radius uses the
         * larger factor. Example: point (33,50), radius 10, scales 0.5 and 2 give point (16,100)
         * and radius 20.
         */
        public APLMakeupMoleRemoveItemInfo cloneWithScale(float scaleX, float scaleY) {
            APLMakeupMoleRemoveItemInfo moleItemInfo = createWith(m_point, m_radius);

            moleItemInfo.m_point.x = (int) (moleItemInfo.m_point.x * scaleX);
            moleItemInfo.m_point.y = (int) (moleItemInfo.m_point.y * scaleY);

            moleItemInfo.m_radius = (int) (moleItemInfo.m_radius * (Math.max(scaleX, scaleY)));
            return moleItemInfo;
        }

        @Override
        public boolean equals(Object o) {
            if (null == o) {
                return false;
            }

            if (!(o instanceof APLMakeupMoleRemoveItemInfo)) {
                return false;
            }

            APLMakeupMoleRemoveItemInfo itemInfo = (APLMakeupMoleRemoveItemInfo) o;

            boolean isSame = m_radius == itemInfo.m_radius;
            // Compares coordinates through Point.equals(int,int), so two entries with different
            // Point objects but equal x, y and radius are equal.
            isSame = isSame && m_point.equals(itemInfo.m_point.x, itemInfo.m_point.y);

            return isSame;
        }

        public Point getPoint() {
            return m_point;
        }

        public int getRadius() {
            return m_radius;
        }
    }

    /**
     * Returns null, not an empty item, when itemInfos is null; an empty list gives a disabled
     * item.
     */
    public static APLMakeupMoleRemoveItem createWith(ArrayList<APLMakeupMoleRemoveItemInfo> itemInfos) {
        APLMakeupMoleRemoveItem instance = null;

        if (null != itemInfos) {
            instance = new APLMakeupMoleRemoveItem();
            instance.baseInitWith(APLMakeupItemType.APLMakeupItemType_MoleRemove, (itemInfos.size() > 0), null);

            instance.m_itemInfos = new ArrayList<APLMakeupMoleRemoveItemInfo>(itemInfos);
        }

        return instance;
    }

    public APLMakeupMoleRemoveItem cloneWithScale(float scaleX, float scaleY) {
        // Rebuilding through createWith means an empty or all-null source list gives a disabled
        // clone.
        if (null == m_itemInfos) {
            return null;
        }

        ArrayList<APLMakeupMoleRemoveItemInfo> itemInfos = new ArrayList<APLMakeupMoleRemoveItemInfo>();
        for (APLMakeupMoleRemoveItemInfo itemInfo : m_itemInfos) {
            if (null != itemInfo) {
                itemInfos.add(itemInfo.cloneWithScale(scaleX, scaleY));
            }
        }

        return APLMakeupMoleRemoveItem.createWith(itemInfos);
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        if (!(o instanceof APLMakeupMoleRemoveItem)) {
            return false;
        }

        APLMakeupMoleRemoveItem moleRemoveItem = (APLMakeupMoleRemoveItem) o;

        boolean isSame = itemType() == moleRemoveItem.itemType();
        isSame = isSame && (this.m_enabled == moleRemoveItem.m_enabled);
        isSame = isSame && whetherSameObject(this.m_itemInfos, moleRemoveItem.m_itemInfos);

        return isSame;
    }

    @Override
    public boolean isValidParam() {
        // The null check has to come before size(); an empty list is invalid whatever the base
        // class returns.
        if (null == m_itemInfos) {
            return false;
        }

        boolean isValid = super.isValidParam() && (m_itemInfos.size() > 0);

        return isValid;
    }

    public ArrayList<APLMakeupMoleRemoveItemInfo> itemInfos() {
        return m_itemInfos;
    }
}
