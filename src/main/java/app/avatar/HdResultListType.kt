package app.avatar

import com.jalsario.soreal.avatar.HdGenerateResult
import com.jalsario.soreal.avatar.IdResultBean
import com.google.gson.reflect.TypeToken

/**
 * A concrete subclass that fixes the full generic type, so requestSpecialHdImages can read its
 * response type through type.
 */
class HdResultListType : TypeToken<IdResultBean<List<HdGenerateResult>>>()
