/*
 * Declares two parsing modes, STRICT and LENIENT.
 */
package convert;

public enum ParseMode {
    STRICT, LENIENT;
}
