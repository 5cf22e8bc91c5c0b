/*
 * Builds an options dialog for one comment: a profile entry for non-anonymous authors, a reply
 * entry, and one entry per http or https link found in the raw message, each labelled by its host.
 * A click on an entry stores the chosen action in currentAnswer and, for a link, its URL in
 * currentUrl, which getSelectedAnswer and getSelectedUrl then return. create must run before show
 * or dismiss, because it is what assigns alert.
 */
package com.renvitec.digital.disqusapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.renvitec.digital.disqusapi.model.Comment;
import com.renvitec.digital.disqusapi.model.UserDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the Popup-Dialog that shows the available options
 * for one comment. Main point here is, that we can reply to this comment, check out
 * the user profile if the comment was not anonymous or follow links inside the
 * comments text.
 */
public class CommentPopup
{
    private AlertDialog alert;
    public static final int CANCEL     = -1;
    public static final int PROFILE    = 0;
    public static final int ANSWER     = 1;
    public static final int URL        = 2;
    /**
     * Starts as -1, the same as CANCEL, and changes only when a list entry is clicked. The Cancel
     * button leaves it unchanged.
     */
    private int currentAnswer = -1;
    private String currentUrl;

    private Comment comment;
    private UserDetail userDetail;

    /**
     * Parallel to urlItems: position i holds the label shown, and urlItems position i holds the
     * matching link, or "" for the fixed profile and reply entries.
     */
    private List<String> listItems;
    private List<String> urlItems;

    public CommentPopup(Comment comment)
    {
        this.comment = comment;
        this.userDetail = comment.getUserDetail();
        this.listItems = new ArrayList<>();
        this.urlItems = new ArrayList<>();
    }

    public AlertDialog create(Context context)
    {
        Resources resources =  context.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert);
        builder.setTitle(userDetail.getRealName() + (userDetail.isAnonymous() ? " (" + resources.getString(R.string.anonymous) + ")" : ""))
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }
            });
        // The fixed entries go in first, so link entries begin at position 1 for anonymous authors
        // and at position 2 otherwise.
        if ( userDetail.isAnonymous() )
        {
            listItems.add(resources.getString(R.string.answer));
            urlItems.add("");
        } else {
            listItems.add(resources.getString(R.string.profile));
            listItems.add(resources.getString(R.string.answer));
            urlItems.add("");
            urlItems.add("");
        }
        String tempRawMessage = comment.getRawMessage();
        while ( tempRawMessage.contains("http://") )
        {
            int start = tempRawMessage.indexOf("http://");
            boolean isNotEnd = tempRawMessage.indexOf(" ", start) != -1;
            String url = tempRawMessage.substring(start, isNotEnd ? tempRawMessage.indexOf(" ", start) : tempRawMessage.length());
            String host = Uri.parse(url).getHost() + "/...";
            listItems.add(host);
            urlItems.add(url);

            if ( isNotEnd )
            {
                // replace removes every occurrence of the URL, so a link repeated in the text is
                // listed once.
                tempRawMessage = tempRawMessage.replace(url + " ", "");
            } else {
                tempRawMessage = tempRawMessage.replace(url, "");
            }
        }
        // https links are collected in a second pass, so every http entry comes before every https
        // entry, whatever their order in the text.
        while ( tempRawMessage.contains("https://") )
        {
            int start = tempRawMessage.indexOf("https://");
            boolean isNotEnd = tempRawMessage.indexOf(" ", start) != -1;
            String url = tempRawMessage.substring(start, isNotEnd ? tempRawMessage.indexOf(" ", start) : tempRawMessage.length());
            String host = Uri.parse(url).getHost() + "/...";
            listItems.add(host);
            urlItems.add(url);

            if ( isNotEnd )
            {
                tempRawMessage = tempRawMessage.replace(url + " ", "");
            } else {
                tempRawMessage = tempRawMessage.replace(url, "");
            }
        }
        
        ListAdapter adapter = new ArrayAdapter<>(
                context ,android.R.layout.select_dialog_item, listItems);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ( !userDetail.isAnonymous() )
                {
                    switch (which)
                    {
                        case 0:
                            currentAnswer = PROFILE;
                            break;
                        case 1:
                            currentAnswer = ANSWER;
                            break;
                        default:
                            currentAnswer = CANCEL;
                    }
                } else {
                    if ( which == 0 )
                    {
                        currentAnswer = ANSWER;
                    } else {
                        currentAnswer = CANCEL;
                    }
                }
                // Any position past the fixed entries overrides the switch result. Example: for a
                // non-anonymous author, which = 2 sets URL and urlItems.get(2), the first link.
                if ( which > (!userDetail.isAnonymous() ? 1 : 0) )
                {
                    currentAnswer = URL;
                    currentUrl = urlItems.get(which);
                }
                // The choice is recorded before the dialog closes, so it can be read once the
                // dialog is gone.
                alert.dismiss();
            }
        });
        alert = builder.create();
        return alert;
    }

    /**
     * Shows the popup dialog.
     */
    public void show()
    {
        alert.show();
    }

    /**
     * Hides the popup dialog.
     */
    public void dismiss()
    {
        alert.dismiss();
    }

    /**
     * Returns the currently selected answer within the {@link CommentPopup}.
     *
     * @return The currently selected answer.
     */
    public int getSelectedAnswer()
    {
        return currentAnswer;
    }

    /**
     * Returns the url of the clicked link within the {@link CommentPopup}.
     *
     * @return The clicked url.
     */
    public String getSelectedUrl()
    {
        return currentUrl;
    }
}
