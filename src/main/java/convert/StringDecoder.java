/*
 * Transformer that decodes a string, reporting failure as TransformException.
 */
package convert;

public interface StringDecoder extends Transformer {

    String decode(String string) throws TransformException;

}
