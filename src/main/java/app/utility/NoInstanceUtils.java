package app.utility;

/**
 * An instance of this class cannot be created.
 */
public final class NoInstanceUtils {

    /**
     * The private constructor blocks instances, and the final class blocks subclasses.
     */
    private NoInstanceUtils() { }
}
