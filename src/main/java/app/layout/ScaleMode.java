/*
 * Six constants; ordinal() runs from PASS_THROUGH at 0 to NONE at 5.
 */
package app.layout;

public enum ScaleMode {
    PASS_THROUGH,
    FULL,
    SPECIAL,
    UNBOUNDED_IN,
    ERROR,
    NONE;
}
