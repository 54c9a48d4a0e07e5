package arcsoft.pssg.aplmakeupprocess.session;

/**paint types used by paint pro*/
public enum APLPaintType {
    /**
     * Declaration order sets ordinal values; reordering changes any use based on ordinals.
     */
    COLORCONCEALER, /**<color concealer.*/
    HIGHLIGHT,      /**<highlight.*/
    CONTOUR         /**<contour.*/
}
