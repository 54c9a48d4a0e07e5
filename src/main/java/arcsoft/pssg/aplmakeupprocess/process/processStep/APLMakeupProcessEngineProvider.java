/*
 * Declares how code obtains a real-hair engine or a paint engine for a given face session id, and
 * a hair-piece engine without one.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import arcsoft.pssg.aplmakeupprocess.APLHairPieceEngine;
import arcsoft.pssg.aplmakeupprocess.APLPaintEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairEngine;

public interface APLMakeupProcessEngineProvider {
    public APLRealHairEngine retainRealHairEngineByFaceSessionId(int faceSessionId);
    public APLHairPieceEngine retainHairPieceEngine();
    public APLPaintEngine retainPaintEngine(int faceSessionId);
}
