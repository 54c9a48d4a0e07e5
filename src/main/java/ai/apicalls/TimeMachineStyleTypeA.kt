/*
 * Subclasses Gson's TypeToken to capture VersionData of a TimeMachineStyleGroup list.
 */
package ai.apicalls

import com.jalsario.ai.app.TimeMachineStyleGroup
import com.jalsario.soreal.tools.VersionData
import com.google.gson.reflect.TypeToken

class TimeMachineStyleTypeA : TypeToken<VersionData<List<TimeMachineStyleGroup>>>()
