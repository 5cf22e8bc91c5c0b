/*
 * Opens a link string by choosing a target from its form. Smart links are passed to the activity
 * when it implements the handler interface. Tel links open the dialer, and mailto links open a
 * send chooser. Messaging or social schemes, and links carrying the new-window marker, open
 * through a view intent. Links matching none of these open externally only on request. Each opener
 * logs a failed start and still returns true.
 */
package de.valbenix.radioapp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

public class  OpenLinkUtil {

    private static final String TAG = "OpenLinkUtil";


    public interface ISmartLinkOpenHandler {

        void openSmartLink(String smartLink);

    }


    public static boolean open(Activity activity, String link) {
        return open(activity, link, false);
    }

    public static boolean open(Activity activity, String link, boolean openExtern) {
        // A null activity or link skips all handling and yields false.
        if (activity != null && link != null) {
            if (SmartLink.containSmartLink(link)) {
                // A smart link whose activity does not implement the handler is not returned here
                // and falls through to the openExtern check below.
                if (activity instanceof ISmartLinkOpenHandler) {
                    ((ISmartLinkOpenHandler) activity).openSmartLink(link);
                    return true;
                }
            } else if (link.startsWith("tel:")) {
                return openTelUrl(activity, link);
            } else if (MailTo.isMailTo(link)) {
                return openEmail(activity, link);
            } else if (link.startsWith("whatsapp:") ||
                link.startsWith("sms:") ||
                link.startsWith("fb:") ||
                link.startsWith("twitter:") ||
                link.contains("newWindowFromApp=true")) {
                return openExtern(activity, link);
            }

            // Reached by unmatched links and by unhandled smart links; the two-argument overload
            // passes false, so those return false.
            if (openExtern) {
                return openExtern(activity, link);
            }
        }

        return false;
    }

    public static boolean openTelUrl(Activity activity, String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        } catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }

        // True means the dialer was asked to open; a failure is only logged.
        return true;
    }

    public static boolean openExtern(Activity activity, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        } catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }

        return true;
    }

    public static boolean openEmail(Activity activity, String link) {
        MailTo mailTo = MailTo.parse(link);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (mailTo.getTo() != null) {
            // The recipient field may list several addresses separated by commas, and EXTRA_EMAIL
            // takes them as a string array.
            intent.putExtra(Intent.EXTRA_EMAIL, mailTo.getTo().split(","));
        }
        if (mailTo.getSubject() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        }
        if (mailTo.getBody() != null) {
            intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        }

        try {
            // The chooser is shown with an empty title, letting the user pick the mail app.
            activity.startActivity(Intent.createChooser(intent, ""));
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        } catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }

        return true;
    }

}
