package ai.apicalls

import com.jalsario.ai.app.GalbeRioStyleGroup
import com.jalsario.soreal.tools.VersionData
import com.google.gson.reflect.TypeToken

/**
 * Same type argument as GalbeRioStyleTypeA, but a distinct class with no members.
 */
class GalbeRioStyleTypeC : TypeToken<VersionData<List<GalbeRioStyleGroup>>>()
