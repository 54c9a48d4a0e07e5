/*
 * Plain mutable holder of a type code with a key and a value.
 */
package wxapi;

public final class WxMessageInfo {

    public int type;
    public String key;
    public String value;

}
