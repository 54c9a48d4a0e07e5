/*
 * Holds four consecutive integer resource ids as static compile-time constants.
 */
package feature.sdk;

public final class IntResourceIds {
   public final static int resIdFirst = 2131821580;
   public final static int resIdSecond = 2131821581;
   public final static int resIdThird = 2131821582;
   public final static int resIdFourth = 2131821583;
}
