/*
 * Converter that maps a byte array to another, failing with ConversionException.
 */
package convert;

public interface ByteConverter extends Converter {

	byte[] convertBytes(byte[] aByte) throws ConversionException;

}
