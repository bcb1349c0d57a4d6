// Stand-in for Volcengine TOS's TosException (obfuscated name sZeD_2): an unchecked failure of a
// TOS call.
package com.volcengine.tos;

public class sZeD_2 extends RuntimeException {
    public sZeD_2(String message) {
        super(message);
    }

    public sZeD_2(String message, Throwable cause) {
        super(message, cause);
    }
}
