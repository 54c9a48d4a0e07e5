package ai.apicalls

import com.jalsario.ai.app.GalbeRioStyleGroup
import com.jalsario.soreal.tools.VersionData
import com.google.gson.reflect.TypeToken

/**
 * Fixes the type argument to a VersionData list of GalbeRioStyleGroup and adds no members.
 */
class GalbeRioStyleTypeA : TypeToken<VersionData<List<GalbeRioStyleGroup>>>()
