package app.avatar

import com.jalsario.soreal.avatar.HdGenerateResult
import com.jalsario.soreal.avatar.IdResultBean
import reflect.a_2

/**
 * A concrete subclass that fixes the full generic type, so requestSpecialHdImages can read its
 * response type through f().
 */
class HdResultListType : a_2<IdResultBean<List<HdGenerateResult>>>()
