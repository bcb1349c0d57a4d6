// Stand-in for the Alipay security SDK's string helper (the SDK is not served by any registry
// reached here): blank means null, empty or whitespace only.
package text;

public final class BlankCheck {

    private BlankCheck() {
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }
}
