package convert;

/**
 * Base of StringDecoder and ByteArrayEncoder; failures are reported as TransformException.
 */
public interface Transformer {
    /**
     * Transforms the input object into some output object.
     */
    Object transform(final Object input) throws TransformException;
}
