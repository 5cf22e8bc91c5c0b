/*
 * Stores the user's profile (salutation, names, birthday, postal code, city, phone, email) in the
 * shared preferences file and converts it to and from the JSProfileData object and JSON. The
 * birthday is kept only as epoch milliseconds. Ages and dd.MM.yyyy strings are derived from it on
 * each read and turned back into milliseconds on write. JSON import and the legacy-age migration
 * commit by themselves, while the plain setters only stage values for store(). An older stored age
 * is moved once into the birthday by convertLegacyAgeToVirtualBirthday.
 */
package de.valbenix.radioapp.configuration;

import android.text.format.DateUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.valbenix.radioapp.model.profile.JSProfileData;
import de.valbenix.radioapp.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ProfileConfiguration extends ConfigurationBase {
    public static final String VIRTUAL_BIRTHDAY_DATE_FORMAT = "dd.MM.yyyy";
    public static final String SALUTATION_MALE = "Herr";
    public static final String SALUTATION_FEMALE = "Frau";
    private static final String TAG = "ProfileConfiguration";

    private static final String SALUTATION = "Profile/Salutation";
    private static final String FIRSTNAME = "Profile/Firstname";
    private static final String NAME = "Profile/Name";
    /**
     * Read only by the migration, which deletes the key afterwards.
     */
    @Deprecated
    private static final String LEGACY_AGE = "Profile/Age";
    /**
     * Holds a long. Absence means no birthday, because 0 would be a valid instant.
     */
    private static final String VIRTUAL_BIRTHDAY_MILLIES = "Profile/VirtualBirthday";
    private static final String POSTALCODE = "Profile/PostalCode";
    private static final String CITY = "Profile/City";
    private static final String PHONE = "Profile/Telefon";
    private static final String EMAIL = "Profile/Email";

    /**
     * Blank strings become null, so the outgoing object carries null instead of empty text; the
     * birthday goes out as a dd.MM.yyyy string or null.
     */
    public JSProfileData asJSProfileData(){
        JSProfileData profileData = new JSProfileData();
        profileData.setSalutation(nullForBlank(this.getSalutation()));
        profileData.setFirstname(nullForBlank(this.getFirstname()));
        profileData.setName(nullForBlank(this.getName()));
        profileData.setBirthdate(nullForBlank(this.getVirtualBirthday()));
        profileData.setPostalcode(nullForBlank(this.getPostalCode()));
        profileData.setEmail(nullForBlank(this.getEmail()));
        profileData.setPhone(nullForBlank(this.getPhone()));
        profileData.setLocation(nullForBlank(this.getCity()));
        return profileData;
    }

    /**
     * Treats whitespace-only text as blank, so "  " gives null, but returns non-blank input
     * untrimmed.
     */
    public String nullForBlank(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value;
    }

    /**
     * Each of the eight fields is written only when its key exists with a primitive or JSON null.
     * A missing key, a nested object or an array keeps the old value and logs an error. JSON null
     * is passed on as Java null, which clears the stored value. All staged writes are committed by
     * the one store() at the end, and nothing is stored when the input is not an object.
     */
    public void importJSProfileData(JsonElement rawProfileJSON) {
        if (rawProfileJSON.isJsonObject()) {
            JsonObject profileJSON = (JsonObject)rawProfileJSON;
            if (isJsonPrimitiveOrNull(profileJSON, "salutation")) {
                setSalutation(getJsonString(profileJSON, "salutation"));
            } else {
                Log.e(TAG, "No salutation");
            }
            if (isJsonPrimitiveOrNull(profileJSON, "firstname")) {
                setFirstname(getJsonString(profileJSON, "firstname"));
            } else {
                Log.e(TAG, "No firstname");
            }
            if (isJsonPrimitiveOrNull(profileJSON, "name")) {
                setName(getJsonString(profileJSON, "name"));
            } else {
                Log.e(TAG, "No name");
            }
            if (isJsonPrimitiveOrNull(profileJSON, "birthdate")) {
                // The birthdate arrives as dd.MM.yyyy text; an unparseable value is logged and the
                // previous birthday stays.
                setVirtualBirthday(getJsonString(profileJSON, "birthdate"));
            } else {
                Log.e(TAG, "No birthdate");
            }
            if (isJsonPrimitiveOrNull(profileJSON, "phone")) {
                setPhone(getJsonString(profileJSON, "phone"));
            } else {
                Log.e(TAG, "No phone");
            }
            if (isJsonPrimitiveOrNull(profileJSON, "location")) {
                // The JSON location maps onto the stored city.
                setCity(getJsonString(profileJSON, "location"));
            } else {
                Log.e(TAG, "No location");
            }
            if (isJsonPrimitiveOrNull(profileJSON, "email")) {
                setEmail(getJsonString(profileJSON, "email"));
            } else {
                Log.e(TAG, "No email");
            }
            if (isJsonPrimitiveOrNull(profileJSON, "postalcode")) {
                setPostalCode(getJsonString(profileJSON, "postalcode"));
            } else {
                Log.e(TAG, "No postalcode");
            }
            store();
        }else{
            Log.e(TAG, "JSON Profile is not an JSON Object");
        }
    }

    /**
     * has() is checked first because Gson's get() returns null for an absent member.
     */
    private boolean isJsonPrimitiveOrNull(JsonObject profileJSON, String elementName) {
        return profileJSON.has(elementName) &&
                (profileJSON.get(elementName).isJsonNull() ||
                        profileJSON.get(elementName).isJsonPrimitive());
    }

    private String getJsonString(JsonObject profileJSON, String elementName) {
        if (profileJSON.get(elementName).isJsonNull()) {
            return null;
        }
        // A number or boolean primitive comes back as text, so a postalcode of 12345 becomes
        // "12345".
        return profileJSON.get(elementName).getAsString();
    }

    public boolean isFilled(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Requires all seven text fields to hold non-whitespace text; the birthday is not checked.
     */
    public Boolean isInitialized() {
        return isFilled(getSalutation()) &&
                isFilled(getFirstname()) &&
                isFilled(getName()) &&
                isFilled(getPostalCode()) &&
                isFilled(getCity()) &&
                isFilled(getEmail()) &&
                isFilled(getPhone());
    }

    /**
     * Checks the same seven fields as isInitialized.
     */
    public Boolean isInitializedAugenzeugen() {
        return isFilled(getSalutation()) &&
                isFilled(getFirstname()) &&
                isFilled(getName()) &&
                isFilled(getPostalCode()) &&
                isFilled(getCity()) &&
                isFilled(getEmail()) &&
                isFilled(getPhone());
    }

    public String getSalutation() {
        return getPreferences().getString(SALUTATION, "");
    }

    /**
     * Matches case-insensitively and stores the canonical spelling, so "herr" becomes "Herr". Any
     * other value, null included, clears the key, and later reads give "".
     */
    public void setSalutation(String salutation) {
        if (SALUTATION_MALE.equalsIgnoreCase(salutation)) {
            getEditor().putString(SALUTATION, SALUTATION_MALE);
        } else if (SALUTATION_FEMALE.equalsIgnoreCase(salutation)) {
            getEditor().putString(SALUTATION, SALUTATION_FEMALE);
        } else {
            getEditor().putString(SALUTATION, null);
        }
    }

    public String getFirstname() {
        return getPreferences().getString(FIRSTNAME, "");
    }

    public void setFirstname(String firstname) {
        getEditor().putString(FIRSTNAME, firstname);
    }

    public String getName() {
        return getPreferences().getString(NAME, "");
    }

    public void setName(String name) {
        getEditor().putString(NAME, name);
    }

    /**
     * contains() is checked first so that a missing birthday yields null; the 0 default is never
     * returned for an absent key.
     */
    public Long getVirtualBirthdayMillies() {
        if (!getPreferences().contains(VIRTUAL_BIRTHDAY_MILLIES)) {
            return null;
        }
        return  getPreferences().getLong(VIRTUAL_BIRTHDAY_MILLIES, 0);
    }

    /**
     * Null removes the key rather than storing a placeholder; the log line formats the date
     * through the static context.
     */
    public void setVirtualBirthdayMillies(Long virtualBirthday) {
        if (virtualBirthday!=null) {
            Log.i(TAG, "Age changed. virtualBirthday = "+virtualBirthday+" / "
                    +DateUtils.formatDateTime(getContext(), virtualBirthday,
                     DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR));
            getEditor().putLong(VIRTUAL_BIRTHDAY_MILLIES, virtualBirthday);
        } else {
            Log.i(TAG, "Age changed. no virtualBirthday - remove value");
            getEditor().remove(VIRTUAL_BIRTHDAY_MILLIES);
        }
    }

    /**
     * Counts completed years in the default calendar. With first 15.06.2000 and last 14.06.2024 it
     * takes 2024 - 2000 = 24, then the equal month with day 15 > 14 drops the result to 23; on
     * 15.06.2024 it stays 24.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if ((a.get(Calendar.MONTH) > b.get(Calendar.MONTH)) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    /**
     * Returns a calendar in the default time zone and locale, set to the given instant.
     */
    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Formats the stored instant as day.month.year in the default time zone, such as "05.03.1990",
     * or returns null when no birthday is stored.
     */
    public String getVirtualBirthday() {
        Long virtualBirthdayMillies = getVirtualBirthdayMillies();
        if (virtualBirthdayMillies!=null) {
            GregorianCalendar v =  new GregorianCalendar();
            v.setTimeInMillis(virtualBirthdayMillies);
            SimpleDateFormat  dateFormat = new SimpleDateFormat(VIRTUAL_BIRTHDAY_DATE_FORMAT);
            return dateFormat.format(v.getTime());
        } else {
            return null;
        }
    }

    /**
     * Parses dd.MM.yyyy to local midnight of that day and stores its milliseconds.
     * SimpleDateFormat is lenient by default, so "32.01.2000" is taken as 01.02.2000. Null or ""
     * removes the birthday, while a parse failure is logged and changes nothing.
     */
    public void setVirtualBirthday(String virtualBirthday) {
        if (virtualBirthday != null && !virtualBirthday.isEmpty()) {
            try {
                SimpleDateFormat  dateFormat = new SimpleDateFormat(VIRTUAL_BIRTHDAY_DATE_FORMAT);
                Date vDate = dateFormat.parse(virtualBirthday);
                setVirtualBirthdayMillies(vDate.getTime());
            } catch (ParseException e) {
                Log.e(TAG, "Failed to parse birthdate:" + virtualBirthday);
            }
        } else {
            setVirtualBirthdayMillies(null);
        }
    }

    /**
     * Parses the text as a float and truncates it, so "30.7" becomes 30, then subtracts that many
     * years from the current moment, time of day included. Ages that truncate to zero or below,
     * such as "0.9" or "-3", give null, as does non-numeric text.
     */
    public static Long convertAgeToVirtualBirthdayMillies(String ageString) {
        if (ageString != null && !ageString.isEmpty()) {
            try {
                Float age = Float.valueOf(Float.parseFloat(ageString));
                if (age.intValue()>0) {
                    GregorianCalendar v =  new GregorianCalendar();
                    v.add(Calendar.YEAR, -age.intValue());
                    return v.getTimeInMillis();
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "convertAgeToVirtualBirthdayMillies failed ["+ageString+"]",e);
            }
        }
        return null;
    }

    /**
     * Runs the same conversion but returns a dd.MM.yyyy string, or null when the age is not
     * usable.
     */
    public static String convertAgeToVirtualBirthday(String ageStr) {
        Long virtualBirthdayMillies = convertAgeToVirtualBirthdayMillies(ageStr);
        if (virtualBirthdayMillies!=null) {
            GregorianCalendar v =  new GregorianCalendar();
            v.setTimeInMillis(virtualBirthdayMillies);
            SimpleDateFormat  dateFormat = new SimpleDateFormat(VIRTUAL_BIRTHDAY_DATE_FORMAT);
            return dateFormat.format(v.getTime());
        } else {
            return null;
        }
    }

    /**
     * Derives the age from the stored birthday on every call, so the age rises on each anniversary
     * without a write. A birthday less than a year ago, a birthday in the future or no birthday at
     * all gives null.
     */
    public String getAge() {
        Long virtualBirthdayMillies = getVirtualBirthdayMillies();
        if (virtualBirthdayMillies!=null) {
            GregorianCalendar v =  new GregorianCalendar();
            v.setTimeInMillis(virtualBirthdayMillies);
            GregorianCalendar today = new GregorianCalendar();
            int years = getDiffYears(v.getTime(), today.getTime());
            if (years>0) {
                Log.i(TAG, "Init Age from virtual birthday: "+years);
                return ""+years;
            }
        }
        return null;
    }

    /**
     * Runs the forced setAge before removing the old key, so both edits go out in one commit; an
     * empty legacy value is simply dropped. Forcing recomputes the birthday even when the derived
     * age already matches.
     */
    public void convertLegacyAgeToVirtualBirthday() {
        if (getPreferences().contains(LEGACY_AGE)) {
            String ageString = getPreferences().getString(LEGACY_AGE, "");
            if (isFilled(ageString)) {
                Log.i(TAG, "convertLegacyAgeToVirtualBirthday: Init Age from ageString: " + ageString);
                setAge(ageString, true);
            } else {
                Log.i(TAG, "convertLegacyAgeToVirtualBirthday: Legacy age empty.");
            }
            getEditor().remove(LEGACY_AGE);
            store();
        } else {
            Log.i(TAG, "convertLegacyAgeToVirtualBirthday: No legacy age found.");
        }
    }

    public void setAge(String age) {
        setAge(age, false);
    }

    /**
     * An unforced call with the same age text that getAge returns stops early, which keeps the
     * existing birthday instead of moving it to today minus that many years. The comparison is
     * textual, so "30.0" against "30" recomputes. A null or unusable age removes the birthday.
     */
    public void setAge(String age, boolean forceNewAge) {
        String currentAge = getAge();
        if (!forceNewAge && (currentAge!=null && currentAge.equals(age))) {
            Log.i(TAG, "Age unchanged: "+age);
        } else {
            Long virtualBirthday = null;
            if (age != null) {
                virtualBirthday = convertAgeToVirtualBirthdayMillies(age);
            }
            if (virtualBirthday!=null) {
                Log.i(TAG, "Age changed. virtualBirthday = "+virtualBirthday+" / "
                    +DateUtils.formatDateTime(getContext(), virtualBirthday,
                        DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR));
                getEditor().putLong(VIRTUAL_BIRTHDAY_MILLIES, virtualBirthday);
            } else {
                Log.i(TAG, "Age changed. no virtualBirthday - remove value");
                getEditor().remove(VIRTUAL_BIRTHDAY_MILLIES);
            }
        }
    }

    public String getPostalCode() {
        return getPreferences().getString(POSTALCODE, "");
    }

    public void setPostalCode(String postalcode) {
        getEditor().putString(POSTALCODE, postalcode);
    }

    public String getCity() {
        return getPreferences().getString(CITY, "");
    }

    public void setCity(String city) {
        getEditor().putString(CITY, city);
    }

    public String getPhone() {
        return getPreferences().getString(PHONE, "");
    }

    public void setPhone(String phone) {
        getEditor().putString(PHONE, phone);
    }

    public String getEmail() {
        return getPreferences().getString(EMAIL, "");
    }

    public void setEmail(String email) {
        getEditor().putString(EMAIL, email);
    }
}
