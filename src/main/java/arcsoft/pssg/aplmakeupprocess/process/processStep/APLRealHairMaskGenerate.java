/*
 * Declares an empty final class with no members or behaviour.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

final public class APLRealHairMaskGenerate {
}
