// Stand-in for Volcengine TOS's TosException: an unchecked failure of a TOS call.
package com.volcengine.tos;

public class TosException extends RuntimeException {
    public TosException(String message) {
        super(message);
    }

    public TosException(String message, Throwable cause) {
        super(message, cause);
    }
}
