/*
 * Downloads and parses the event list for one category in the background. It returns null when
 * there is no context or the JSON cannot be parsed.
 */
package de.valbenix.radioapp.fragments.vtipps.data;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.vtipps.EventsVO;
import de.valbenix.radioapp.model.vtipps.dao.VTippsDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VTippsDownloadTask extends AsyncDownloadTask<Void, Void, EventsVO[]>
{
    /**
     * Fixed at construction and passed to the DAO, so each task fetches one category only; another
     * category needs another task.
     */
    private String category;


    public VTippsDownloadTask(Context context, IAsyncDownloadTaskCallbacks<Void, EventsVO[]> callbackObject,
                              String category)
    {
        super(context, callbackObject);

        this.category = category;
    }


    @Override
    public EventsVO[] doInBackground(Void... params)
    {
        Context context = this.getContext();

        // Without a context there are no resources and no DAO to build, so nothing is downloaded.
        if(context == null)
            return null;

        boolean isTablet =  context.getResources().getBoolean(R.bool.isTablet);
        VTippsDAO eventDAO = new VTippsDAO(context, isTablet, category);
        JSONObject response = eventDAO.download();
        EventsVO[] eventsVO = null;

        try
        {
            eventsVO = eventDAO.loadFromJSON(response);
        }
        catch (JSONException e)
        {
            // Parse errors are logged rather than thrown, so the caller receives null.
            Log.e(e);
        }

        return eventsVO;
    }
}
