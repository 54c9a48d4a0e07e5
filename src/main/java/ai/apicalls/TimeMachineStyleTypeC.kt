package ai.apicalls

import com.jalsario.ai.app.TimeMachineStyleGroup
import com.jalsario.soreal.tools.VersionData
import reflect.a_2

/**
 * Same type argument as TimeMachineStyleTypeA, but a distinct class with no members.
 */
class TimeMachineStyleTypeC : a_2<VersionData<List<TimeMachineStyleGroup>>>()
