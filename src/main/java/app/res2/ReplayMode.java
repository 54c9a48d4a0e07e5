/*
 * Names two replay choices, ALWAYS and LAST, with no fields or behaviour.
 */
package app.res2;

/**
 * 重播模式
 */
public enum ReplayMode {
    ALWAYS,
    LAST
}
