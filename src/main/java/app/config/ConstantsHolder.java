/*
 * Non-instantiable holder class with a private constructor and no members.
 */
package app.config;

public final class ConstantsHolder {
    private ConstantsHolder() {
    }


}
