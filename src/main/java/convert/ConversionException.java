/*
 * Checked exception signalling a failed conversion; its four constructors pass message and cause
 * straight to Exception.
 */
package convert;

public class ConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConversionException() {
	super();
    }

    public ConversionException(String message) {
	super(message);
    }

    public ConversionException(String message, Throwable cause) {
	super(message, cause);
    }

    public ConversionException(Throwable cause) {
	super(cause);
    }

}
