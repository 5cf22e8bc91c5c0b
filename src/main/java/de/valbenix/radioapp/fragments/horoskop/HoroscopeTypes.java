package de.valbenix.radioapp.fragments.horoskop;

import java.util.ArrayList;

/**
 * The type Horoscope type.
 */
public enum HoroscopeTypes
{
    /**
     * Day horoscope type.
     */
    DAY         ("day"),
    /**
     * Week horoscope type.
     */
    WEEK        ("week"),
    /**
     * Month horoscope type.
     */
    MONTH       ("month"),
    /**
     * Year horoscope type.
     */
    YEAR        ("year"),
    /**
     * Erotic horoscope type.
     */
    EROTIC      ("erotic");

    private final String text;

    HoroscopeTypes(String text) {
        this.text = text;
    }

    /**
     * From string horoscope type.
     *
     * @param text the text
     * @return the horoscope type
     */
    public static HoroscopeTypes fromString(String text)
    {
        // Matching ignores case, so "DAY" and "day" both give DAY. Null or unknown text returns
        // null, and callers must check for it.
        if(text != null) {
            for(HoroscopeTypes currentHT : HoroscopeTypes.values()) {
                if(text.equalsIgnoreCase(currentHT.text)) {
                    return currentHT;
                }
            }
        }
        return null;
    }

    /**
     * Create other types list array list.
     *
     * @param type the type
     * @return the array list
     */
    public static ArrayList<HoroscopeTypes> createOtherTypesList(HoroscopeTypes type)
    {
        // Returns every type except the given one, in declaration order. A null argument matches
        // no constant, so all five types come back.
        ArrayList<HoroscopeTypes> otherTypes = new ArrayList<>();

        for(HoroscopeTypes currentHT : HoroscopeTypes.values()) {
            if(type != currentHT) {
                otherTypes.add(currentHT);
            }
        }

        return otherTypes;
    }

    @Override
    public String toString() {
        // Returns the lower-case tag, so fromString(toString()) gives the same constant back.
        return this.text;
    }

    /**
     * Gets tag.
     *
     * @return the tag
     */
    public String getTag()
    {
        return this.text;
    }
}
