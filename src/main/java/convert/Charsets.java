/*
 * Supplies Charset values: deprecated constants that alias StandardCharsets, plus forName and
 * orDefault. Both forName and orDefault turn null into the JVM's default charset instead of
 * failing.
 */
package convert;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Charsets {
	@Deprecated
	public static final Charset ISO_8859_1 = StandardCharsets.ISO_8859_1;

    @Deprecated
	public static final Charset US_ASCII = StandardCharsets.US_ASCII;

    @Deprecated
	public static final Charset UTF_16 = StandardCharsets.UTF_16;

    @Deprecated
	public static final Charset UTF_16BE = StandardCharsets.UTF_16BE;

    @Deprecated
	public static final Charset UTF_16LE = StandardCharsets.UTF_16LE;

    @Deprecated
	public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * A non-null name goes to Charset.forName, which throws for unknown or malformed names.
     */
    public static Charset forName(final String charsetName) {
        return charsetName == null ? Charset.defaultCharset() : Charset.forName(charsetName);
    }

    public static Charset orDefault(final Charset charset) {
        return charset == null ? Charset.defaultCharset() : charset;
    }
}
