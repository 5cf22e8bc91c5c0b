/*
 * Sends a feedback-widget form to a server by HTTP POST. The constructor picks the post URL from
 * the page type and the isTablet resource flag, and loads that page type's reply strings.
 * postFeedback builds the parameter map from the profile form and the feedback Bundle, logs it and
 * passes it to the inherited execute. Building the map also sets the reply text, so getReplyText
 * returns null until createFeedbackPostData has run. showRetryDialog lets the caller offer a retry
 * through one listener.
 */
package de.valbenix.radioapp.network.feedbackwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.components.profileform.FeedbackWidgetProfileFormData;
import de.valbenix.radioapp.network.AsyncHttpPostTask2;
import de.valbenix.radioapp.network.IAsyncHttpPostTask2Callbacks;
import de.valbenix.radioapp.util.Log;

import java.util.Hashtable;
import java.util.Map;

public class FeedbackWidgetPostTask extends AsyncHttpPostTask2
{
  private FeedbackWidgetPostType feedbackWidgetPostType;
  private Map<String, String>    postData;
  /**
   * Reply strings for the current page type: index 0 is used for voice and index 1 for text. Stays
   * null when no Activity is given.
   */
  String[]                          replyTextArray                 = null;
  private String                    replyText                      = null;



  public FeedbackWidgetPostTask(FeedbackWidgetPostType paramFeedbackWidgetPostType, Activity paramActivity,
      IAsyncHttpPostTask2Callbacks callbacks)
  {
    super(paramActivity,callbacks);
    // Stays null when no Activity is given, and setPostUrl then receives null.
    String feedbackWidgetPostUrl = null;
    this.replyTextArray = null;
    this.replyText      = null;
    this.feedbackWidgetPostType = paramFeedbackWidgetPostType;
    // Without an Activity, neither the URL nor the reply strings are loaded. The task is still
    // built, and its reply text later falls back to "(null)".
    if (paramActivity != null)
    {
      Resources localResources = paramActivity.getApplicationContext().getResources();
      if (localResources.getBoolean(R.bool.isTablet)) {
        // A null type makes this enum switch throw NullPointerException. Adding a new constant
        // without adding cases here makes construction throw the RuntimeException below.
        switch (paramFeedbackWidgetPostType)
        {
        case BLITZER_PAGE:
          feedbackWidgetPostUrl = localResources.getString(R.string.BLITZER_PAGE_TABLET_POST_URL);
          break;
        case FEEDBACK_PAGE:
          feedbackWidgetPostUrl = localResources.getString(R.string.FEEDBACK_PAGE_TABLET_POST_URL);
          break;
        case HIT_WUENSCHEN_PAGE:
          feedbackWidgetPostUrl = localResources.getString(R.string.HIT_WUENSCHEN_PAGE_TABLET_POST_URL);
          break;
        default:
          throw new RuntimeException("Unknown type: " + paramFeedbackWidgetPostType);
        }
      } else {
        switch (paramFeedbackWidgetPostType)
        {
        case BLITZER_PAGE:
          feedbackWidgetPostUrl = localResources.getString(R.string.BLITZER_PAGE_PHONE_POST_URL);
          break;
        case FEEDBACK_PAGE:
          feedbackWidgetPostUrl = localResources.getString(R.string.FEEDBACK_PAGE_PHONE_POST_URL);
          break;
        case HIT_WUENSCHEN_PAGE:
          feedbackWidgetPostUrl = localResources.getString(R.string.HIT_WUENSCHEN_PAGE_PHONE_POST_URL);
          break;
        default:
          throw new RuntimeException("Unknown type: " + paramFeedbackWidgetPostType);
        }
      }
      // Reply strings depend only on the page type, so phones and tablets share them.
      switch (paramFeedbackWidgetPostType)
      {
      case BLITZER_PAGE:
        this.replyTextArray = localResources.getStringArray(R.array.feedback_widget_reply_blitzer_page);
        break;
      case FEEDBACK_PAGE:
        this.replyTextArray = localResources.getStringArray(R.array.feedback_widget_reply_feedback_page);
        break;
      case HIT_WUENSCHEN_PAGE:
        this.replyTextArray = localResources.getStringArray(R.array.feedback_widget_reply_hit_wuenschen_page);
        break;
      default:
        throw new RuntimeException("Unknown type: " + paramFeedbackWidgetPostType);
      }                                                                                          
      
      
    }// Activity
    Log.i(FeedbackWidgetPostTask.class.getSimpleName(),"URL = " + feedbackWidgetPostUrl);
    this.setPostUrl(feedbackWidgetPostUrl);
  }

  /**
   * Returns null until postFeedback has built the map.
   */
  public Map<String, String> getPostData()                { return postData; }

  public void postFeedback(FeedbackWidgetProfileFormData feedbackWidgetProfileFormData, Bundle feedbackData)
  {
    // AsyncHttpPostTask2 methods are inherited

    this.postData = createFeedbackPostData(feedbackWidgetProfileFormData, feedbackData);
    logPostData(); // for debugging
    this.execute(postData);
  }

  /**
   * Needs postData to be non-null, so it is only called after postFeedback has set it.
   */
  private void logPostData()
  {
    for (Map.Entry<String, String> entry : postData.entrySet())
    {
      Log.i(FeedbackWidgetPostTask.class.getSimpleName(),"POST: " + entry.getKey() + " = " + entry.getValue());
    }
  }

  public Map<String, String> createFeedbackPostData(FeedbackWidgetProfileFormData feedbackProfileFormData, Bundle feedbackData)
  {
    String      messageText  = null;
    String      messageVoice = null;
    Integer     submitType   = null;

    // Bundle.getInt returns 0 for a missing key. That value matches neither case below, so
    // submitType stays null and no message or file parameter is added.
    final int   feedbackDataType = feedbackData.getInt("feedback_type");
    final String feedbackDataCnt = feedbackData.getString("feedback_data");

    // type 2 = voice (reply index 0), type 1 = text (reply index 1)
    switch(feedbackDataType)
    {
      case 2:
        messageVoice = feedbackDataCnt;
        submitType   = 0;
        Log.i(FeedbackWidgetPostTask.class.getSimpleName(),"SUBMIT_TYPE_VOICE: " + feedbackDataCnt);
        break;
      case 1:
        messageText = feedbackDataCnt;
        submitType  = 1;
        Log.i(FeedbackWidgetPostTask.class.getSimpleName(),"SUBMIT_TYPE_TEXT: " + feedbackDataCnt);
        break;
    }

    // The literal "(null)" is kept when the reply array is missing or the type is unknown. For
    // example, feedback_type 3 leaves submitType null, so replyText stays "(null)".
    replyText = "(null)";
    if( (replyTextArray != null ) && (submitType != null) )
    {
      // Assumes the reply array has at least two entries, because text replies read index 1.
      replyText = replyTextArray[submitType];
    }
    
    // Hashtable throws NullPointerException on null values, which is why each profile field below
    // maps null to "" and the message and file entries are guarded.
    Map<String, String> params = new Hashtable<String, String>();
    
    params.put("salutation" , (feedbackProfileFormData.getSalutation() ==null)  ? "" : feedbackProfileFormData.getSalutation());
    params.put("firstname"  , (feedbackProfileFormData.getFirstname()  ==null)  ? "" : feedbackProfileFormData.getFirstname());
    // The last name is sent under the key "name".
    params.put("name"       , (feedbackProfileFormData.getLastname()   ==null)  ? "" : feedbackProfileFormData.getLastname());
    params.put("phone"      , (feedbackProfileFormData.getPhone()      ==null)  ? "" : feedbackProfileFormData.getPhone());
    params.put("email"      , (feedbackProfileFormData.getEmail()      ==null)  ? "" : feedbackProfileFormData.getEmail());
    params.put("postalcode" , (feedbackProfileFormData.getPostalcode() ==null)  ? "" : feedbackProfileFormData.getPostalcode());
    params.put("location"   , (feedbackProfileFormData.getLocation()   ==null)  ? "" : feedbackProfileFormData.getLocation());
    params.put("age"        , (feedbackProfileFormData.getAge()        ==null)  ? "" : feedbackProfileFormData.getAge());
    params.put("birthdate"  , (feedbackProfileFormData.getBirthdate()  ==null)  ? "" : feedbackProfileFormData.getBirthdate());

    // The switch sets at most one of the two, so a request carries either "message" or "file",
    // never both.
    if( messageText!=null )
    {
      params.put("message",messageText);
    }
    if( messageVoice!=null)
    {
      params.put("file",messageVoice);
    }

    return params;
  }

  /**
   * show an alert dialog offering to retry the failed transmission
   * @param onRetryDialogClickListener 
   */
  public void showRetryDialog(DialogInterface.OnClickListener onRetryDialogClickListener)
  {
    AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog_Alert).create();
    
    alertDialog.setTitle("Fehler bei der Datenübertragung");
    // When the device is offline, the message adds a request to connect to the internet.
    if (isOnline(getContext()))
    {
      alertDialog.setMessage("Übertragung ist fehlgeschlagen.");
    }
    else
    {
      alertDialog.setMessage("Übertragung ist fehlgeschlagen. Bitte Internetverbindung herstellen.");
    }
    
    // Both buttons share one listener, which tells them apart by the "which" argument of onClick
    // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Wiederholen", onRetryDialogClickListener);
    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Abbrechen", onRetryDialogClickListener);
    alertDialog.show();    
  }

  /**
   * Returns null before createFeedbackPostData runs, and "(null)" when no reply matched.
   */
  public String getReplyText()
  {
    return replyText;
  }
}
