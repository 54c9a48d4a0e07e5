package ai.apicalls

import com.jalsario.ai.app.GalbeRioResult
import com.google.gson.reflect.TypeToken

/**
 * Fixes the type argument to GalbeRioResult and declares no members of its own.
 */
class ApiCallsGalbeRioResultType : TypeToken<GalbeRioResult>()
