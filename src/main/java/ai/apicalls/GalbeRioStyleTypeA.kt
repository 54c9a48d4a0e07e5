package ai.apicalls

import com.jalsario.ai.app.GalbeRioStyleGroup
import com.jalsario.soreal.tools.VersionData
import reflect.a_2

/**
 * Fixes the type argument to a VersionData list of GalbeRioStyleGroup and adds no members.
 */
class GalbeRioStyleTypeA : a_2<VersionData<List<GalbeRioStyleGroup>>>()
