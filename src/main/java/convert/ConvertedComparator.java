/*
 * Orders objects by their converted values: compare runs both through the converter's convert
 * method and compares the results as Comparable. A failed conversion makes the two count as equal.
 */
package convert;

import java.util.Comparator;

public class ConvertedComparator implements Comparator {

    private final StringConverter converter;

    @SuppressWarnings("unused")
	@Deprecated
    public ConvertedComparator() {
        this.converter = null;
    }

    public ConvertedComparator(final StringConverter converter) {
        super();
        this.converter = converter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(final Object o1, final Object o2) {
        try {
            // Results that are not Comparable throw ClassCastException.
            return ((Comparable) converter.convert(o1))
                    .compareTo((Comparable) converter.convert(o2));
        } catch (ConversionException e) {
            return 0;
        }
    }

}
