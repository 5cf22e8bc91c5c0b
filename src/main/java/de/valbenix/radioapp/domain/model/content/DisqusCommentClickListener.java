/*
 * Opens a comment action popup when a comment view is clicked and acts on the user's choice once
 * the dialog closes. The context, the comment and the owning view holder are fixed at
 * construction. The popup's selected answer decides the action: open the commenter's profile URL,
 * open a chosen link in an external viewer, or tell the view holder to show an answer for this
 * comment.
 */
package de.valbenix.radioapp.domain.model.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renvitec.digital.disqusapi.CommentPopup;
import com.renvitec.digital.disqusapi.model.Comment;

import de.valbenix.radioapp.article.viewholder.DisqusCommentViewHolder;
import de.valbenix.radioapp.util.Log;

public class DisqusCommentClickListener implements View.OnClickListener {

    private Context context;
    private Comment comment;
    private DisqusCommentViewHolder parent;

    public DisqusCommentClickListener(Context context, Comment comment, DisqusCommentViewHolder parent) {
        this.context = context;
        this.comment = comment;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        // Each click builds a new popup, so the selection read on dismiss belongs to this dialog.
        final CommentPopup popup = new CommentPopup(comment);
        AlertDialog dialog = popup.create(context);
        // The choice is read when the dialog is dismissed; any answer other than 0, 1 or 2 falls
        // through the switch and does nothing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 0: open profile, 1: reply, 2: open selected URL
                switch (popup.getSelectedAnswer()) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(comment.getUserDetail().getProfileUrl()));
                        context.startActivity(intent);
                        break;
                    case 1:
                        Log.d("DisqusCommentClickListener", "Antwort an ID: "+ comment.getId());
                        parent.showAnswerForComment(comment);
                        break;
                    case 2:
                        // Reuses the intent variable declared in case 0, because all cases of a
                        // switch share one scope.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(popup.getSelectedUrl()));
                        context.startActivity(intent);
                        break;
                }
            }
        });
        // The dismiss listener is attached before show so that the dismissal is always caught.
        dialog.show();
    }
}
