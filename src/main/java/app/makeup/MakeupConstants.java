/*
 * Holds fixed string code lists and an empty code map, without assigning any meaning to them.
 */
package app.makeup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeupConstants {
    /**
     * An anonymous HashMap subclass, empty here, that stays open to changes.
     */
    public static final Map<String, Integer> codeMap = new HashMap<String, Integer>() {};
    /**
     * Arrays.asList gives fixed-size lists: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> makeupCodes = Arrays.asList("110", "96", "9", "2", "94", "6", "8", "3", "112", "4", "95", "5", "11", "10", "7", "1", "111");
    public static final List<String> firstCodes = Arrays.asList("32", "34", "35");
    public static final List<String> secondCodes = Arrays.asList("30", "31", "33");
}
