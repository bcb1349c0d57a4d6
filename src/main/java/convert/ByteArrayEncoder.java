/*
 * Transformer that encodes a byte array, reporting failure as TransformException.
 */
package convert;

public interface ByteArrayEncoder extends Transformer {

    byte[] encode(byte[] string) throws TransformException;

}
