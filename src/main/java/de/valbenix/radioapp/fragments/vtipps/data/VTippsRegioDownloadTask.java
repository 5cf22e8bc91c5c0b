/*
 * Downloads and parses the regional event list in the background. Only the context and the tablet
 * resource flag are passed to the DAO. A missing context or a JSON parse error gives null.
 */
package de.valbenix.radioapp.fragments.vtipps.data;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.vtipps.RegioEventsVO;
import de.valbenix.radioapp.model.vtipps.dao.VTippsRegioDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VTippsRegioDownloadTask extends
        AsyncDownloadTask<Void, Void, RegioEventsVO[]>
{
    private String category;


    /**
     * Takes no category; the regional list is requested with only the context and the tablet flag.
     */
    public VTippsRegioDownloadTask(Context context, IAsyncDownloadTaskCallbacks<Void, RegioEventsVO[]> callbackObject)
    {
        super(context, callbackObject);
    }


    @Override
    public RegioEventsVO[] doInBackground(Void... params)
    {
        Context context = this.getContext();

        // Without a context there are no resources and no DAO to build, so the task returns null
        // without downloading.
        if(context == null)
            return null;

        boolean isTablet =  context.getResources().getBoolean(R.bool.isTablet);
        VTippsRegioDAO eventDAO = new VTippsRegioDAO(context, isTablet);
        JSONObject response = eventDAO.download();
        RegioEventsVO[] eventsVO = null;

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
