package convert;

/**
 * Charset names as plain strings for APIs that take a name. All six are standard charsets every
 * Java platform must support, so looking them up never fails.
 */
public class CharsetNames {
	   /**
     * Seven-bit ASCII, also known as ISO646-US, also known as the Basic Latin
     * block of the Unicode character set.
     */
    public static final String US_ASCII = "US-ASCII";

    /**
     * ISO Latin Alphabet No. 1, as known as <code>ISO-LATIN-1</code> or
     * ISO8859-1.
     */
    public static final String ISO_8859_1 = "ISO-8859-1";

    /**
     * Eight-bit UCS Transformation Format.
     */
    public static final String UTF_8 = "UTF-8";

    /**
     * Sixteen-bit UCS Transformation Format, big-endian byte order.
     */
    public static final String UTF_16BE = "UTF-16BE";

    /**
     * Sixteen-bit UCS Transformation Format, little-endian byte order.
     */
    public static final String UTF_16LE = "UTF-16LE";

    /**
     * Sixteen-bit UCS Transformation Format, byte order identified by an
     * optional byte-order mark.
     */
    public static final String UTF_16 = "UTF-16";
}
