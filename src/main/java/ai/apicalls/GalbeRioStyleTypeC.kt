package ai.apicalls

import com.jalsario.ai.app.GalbeRioStyleGroup
import com.jalsario.soreal.tools.VersionData
import reflect.a_2

/**
 * Same type argument as GalbeRioStyleTypeA, but a distinct class with no members.
 */
class GalbeRioStyleTypeC : a_2<VersionData<List<GalbeRioStyleGroup>>>()
