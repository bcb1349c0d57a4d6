/*
 * Keys and integer codes for passing entity, result and album path values.
 */
package app.cartoon;

public class CartoonKeys {

    public static final String RESULT_KEY = "result";
    public static final int RESULT_CODE = 0x2;

    public static final String ENTITY_KEY = "entity";
    public static final int ENTITY_CODE = 0x1;
    public static final String ALBUM_PATH_KEY = "albumPath";

}
