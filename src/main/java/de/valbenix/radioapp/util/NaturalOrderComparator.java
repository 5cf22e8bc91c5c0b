package de.valbenix.radioapp.util;

import java.util.Comparator;

/**
 * <p>A comparator that compares objects using natural order.
 * <p>
 * Users of the class supply the order, either ascending or descending.
 */

public class NaturalOrderComparator implements Comparator<Object> {

    public static final int DESCENDING = -1;
    public static final int ASCENDING = +1;

    private int order = ASCENDING;

    /**
     * order is multiplied into every result. ASCENDING keeps the natural order, DESCENDING
     * reverses it, and any other value scales the results.
     */
    public NaturalOrderComparator(int order) {
        super();
        this.order = order;
    }

    /**
     * <p>Get a character from a string at the specified position.
     *
     * @param string The source string value.
     * @param index  The (zero-based) index of the character to retrieve.
     * @return The character at that position or a zero character if out of bounds.
     */
    static char charAt(String string, int index) {
        // Past the end this returns NUL, which the callers treat as end of string. A real NUL in
        // the input therefore also ends the comparison.
        if (index >= string.length())
            return (char) 0;
        else
            return string.charAt(index);
    }


    /**
     * <p>Compare the two strings as if they were numbers.
     *
     * @param a A left-hand fractional number.
     * @param b A right-hand fractional number.
     * @return The comparison result.
     */
    int compareRight(String a, String b) {

        int bias = 0;
        int ia = 0;
        int ib = 0;

        char ca, cb;

        // The longest run of digits wins. That aside, the greatest
        // value wins, but we can't know that it will until we've scanned
        // both numbers to know that they have the same magnitude.

        while (true) {
            ca = charAt(a, ia);
            cb = charAt(b, ib);

            // A run that ends first is shorter and so smaller. For example, "123" against "99"
            // returns +1 at the third digit, while "12" against "19" keeps bias -1 until both runs
            // end.
            if (!Character.isDigit(ca)
                    && !Character.isDigit(cb))
                return bias;
            else if (!Character.isDigit(ca))
                return -1;
            else if (!Character.isDigit(cb))
                return +1;
            else if (ca < cb) {
                if (bias == 0)
                    bias = -1;
            } else if (ca > cb) {
                if (bias == 0)
                    bias = +1;
            } else if (ca == 0 && cb == 0)
                return bias;

            ia++;
            ib++;
        }

    }


    /**
     * <p>Compare the two objects.
     *
     * @param a The left-hand item to compare.
     * @param b The right-hand item to compare.
     * @return <ul><li>-1 if a &lt; b<li>0 if a == b<li>+1 if a > b</ul>
     */
    public int compare(Object a, Object b) {

        // Objects are compared by toString(), so a null argument throws NullPointerException.
        String sa = a.toString();
        String sb = b.toString();

        char ca, cb;
        int ia = 0;
        int ib = 0;
        int nza = 0;
        int nzb = 0;

        while (true) {
            nza = 0;
            nzb = 0;
            ca = charAt(sa, ia);
            cb = charAt(sb, ib);

            // skip over leading spaces and zeros

            while (Character.isSpaceChar(ca) || ca == '0') {
                // nza counts only the zeros after the last skipped space, and it is reset on every
                // pass.
                if (ca == '0')
                    nza++;
                else
                    nza = 0;
                ca = charAt(sa, ++ia);
            }

            while (Character.isSpaceChar(cb) || cb == '0') {
                if (cb == '0')
                    nzb++;
                else
                    nzb = 0;
                cb = charAt(sb, ++ib);
            }

            // process run of digits

            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int bias = compareRight(sa.substring(ia), sb.substring(ib));
                if (bias != 0)
                    return order * bias;
            }

            // A tie is broken by the zeros skipped in the final pass. For example, "a00" against
            // "a" returns order*2, so results are not limited to -1, 0 and +1.
            if (ca == 0 && cb == 0) {
                // The strings compare the same. Perhaps the caller
                // will want to call strcmp to break the tie.
                return order * (nza - nzb);
            }

            if (ca < cb)
                return order * -1;
            else if (ca > cb)
                return order * 1;

            ++ib;
            ++ia;
        }

    }

}
