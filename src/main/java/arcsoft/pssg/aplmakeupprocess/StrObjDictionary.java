/*
 * A string-keyed HashMap of arbitrary values, with a constructor that copies its mappings.
 */
package arcsoft.pssg.aplmakeupprocess;

import java.util.HashMap;

public class StrObjDictionary extends HashMap<String, Object> {

    public StrObjDictionary() {
    }

    public StrObjDictionary(StrObjDictionary dictionary) {
        super(dictionary);
    }
}
