/*
 * Converter that also maps one string to another, failing with ConversionException.
 */
package convert;

public interface StringConverter extends Converter {

	String convertString(String aString) throws ConversionException;

}
