package ai.apicalls

import com.jalsario.ai.app.TimeMachineStyleGroup
import com.jalsario.soreal.tools.VersionData
import reflect.a_2

/**
 * Fixes the type argument to a VersionData list of TimeMachineStyleGroup and adds no members.
 */
class TimeMachineStyleTypeA : a_2<VersionData<List<TimeMachineStyleGroup>>>()
