/*
 * Same captured type as TimeMachineStyleTypeA, in a separate TypeToken class without members.
 */
package ai.apicalls

import com.jalsario.ai.app.TimeMachineStyleGroup
import com.jalsario.soreal.tools.VersionData
import com.google.gson.reflect.TypeToken

class TimeMachineStyleTypeD : TypeToken<VersionData<List<TimeMachineStyleGroup>>>()
