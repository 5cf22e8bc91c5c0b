/*
 * Sends GET and POST requests through the shared DisqusClient and builds query strings from
 * key-value tables. It also checks EditText form fields, marking the first field that fails with
 * an error message, and can reset those fields.
 */
package com.renvitec.digital.disqusapi;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetPostHelper
{
    /**
     * Assigned by Disqus.init. Until then it is null, and any request method throws a
     * NullPointerException.
     */
    public static DisqusClient client;

    /**
     * Accepts a local part of letters, digits, "_", "-" or "+" in dot-separated pieces, then "@",
     * domain labels, and a final part of at least two letters.
     */
    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";


    public static String postRequest(String url, Map<String, String> data)
    {
        return client.postRequest(url,  data);
    }

    public static String getRequest(String url)
    {
        return client.getRequest(url);
    }

    /**
     * A null table returns "" and sends no request. Otherwise pairs are joined as given, for
     * example a=1&b=2, in the table's enumeration order. An empty table leaves the URL ending in
     * "?".
     */
    public static String getRequest(String url, Hashtable<String, String> data)
    {
        if (data == null)
            return "";

        int count = 0;
        StringBuilder sb = new StringBuilder();
        for (Enumeration<String> e = data.keys(); e.hasMoreElements();)
        {
            String key = e.nextElement();
            if (key == null)
                continue;
            if (count != 0)
                sb.append("&");

            sb.append(key);
            sb.append("=");
            sb.append(data.get(key));
            count++;
        }

        url += "?" + sb.toString();
        Log.v("GetPostHelper", "GET-URL: " + url);
        return getRequest(url);
    }

    /**
     * Stops at the first empty field or the first invalid email. The email check runs only for
     * fields whose input type is exactly text plus the email-address variation. It returns true
     * when every field passes, or when no fields are passed in.
     */
    public static boolean checkInputData(Context context, EditText... inputItems)
    {
        Resources resources = context.getResources();
        for ( EditText input : inputItems )
        {
            String inputString = input.getText().toString();
            if ( inputString.isEmpty() )
            {
                input.setError(resources.getString(R.string.error_empty_input));
                return false;
            } else if ( input.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) ) {
                if ( !isValidEmailAddress(inputString) )
                {
                    input.setError(resources.getString(R.string.error_incorrect_email));
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean isValidEmailAddress(String email)
    {
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static void clearInputs(EditText... inputItems)
    {
        for ( EditText input : inputItems )
        {
            input.setText("");
            input.setError(null);
        }
    }
}
