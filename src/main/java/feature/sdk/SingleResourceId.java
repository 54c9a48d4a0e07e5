/*
 * Holds one integer resource id as a compile-time constant.
 */
package feature.sdk;

public final class SingleResourceId {
   public final static int resId = 2132017158;
}
