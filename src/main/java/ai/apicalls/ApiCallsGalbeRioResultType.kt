package ai.apicalls

import com.jalsario.ai.app.GalbeRioResult
import reflect.a_2

/**
 * Fixes the type argument to GalbeRioResult and declares no members of its own.
 */
class ApiCallsGalbeRioResultType : a_2<GalbeRioResult>()
