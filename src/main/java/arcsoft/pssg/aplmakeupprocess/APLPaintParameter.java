/*
 * Subclass of APLRealHairParameter that adds no fields or behavior.
 */
package arcsoft.pssg.aplmakeupprocess;

public class APLPaintParameter extends APLRealHairParameter {


    public APLPaintParameter() {
		super();
	}
	
}
