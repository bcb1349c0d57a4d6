/*
 * Maps one object to another, failing with ConversionException.
 */
package convert;

public interface Converter {

	Object convert(Object arg0) throws ConversionException;

}
