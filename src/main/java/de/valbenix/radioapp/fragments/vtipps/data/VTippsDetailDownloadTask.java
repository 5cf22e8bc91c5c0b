/*
 * Downloads and parses the details of one event in the background. The first parameter is the
 * event id handed to the DAO. The callback is first told whether the device is online, and then
 * the DAO fetches JSON and turns it into a DetailEventVO. A missing context or a JSON parse error
 * gives null.
 */
package de.valbenix.radioapp.fragments.vtipps.data;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.vtipps.DetailEventVO;
import de.valbenix.radioapp.model.vtipps.dao.VTippsDetailDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VTippsDetailDownloadTask extends AsyncDownloadTask<Integer, Void, DetailEventVO>
{
    /**
     * Kept in its own field because doInBackground calls loadDataInBackground on it directly.
     */
    private IAsyncDownloadTaskCallbacks<Integer, DetailEventVO> callbackObject;

    public VTippsDetailDownloadTask(Context context,
                                    IAsyncDownloadTaskCallbacks<Integer, DetailEventVO> callbackObject)
    {
        super(context, callbackObject);

        this.callbackObject = callbackObject;
    }


    @Override
    public DetailEventVO doInBackground(Integer... params)
    {
        Context context = this.getContext();

        if(context == null)
            return null;

        if(callbackObject != null)
        {
            // Runs on the background thread before the download, with the online flag from
            // isOnline and the same params.
            callbackObject.loadDataInBackground(this.isOnline(context), params);
        }

        boolean isTablet =  context.getResources().getBoolean(R.bool.isTablet);
        // params must hold at least one Integer; only the first is used as the event id.
        VTippsDetailDAO eventDAO = new VTippsDetailDAO(context, params[0], isTablet);
        JSONObject response = eventDAO.download();
        DetailEventVO eventsVO = null;

        try
        {
            eventsVO = eventDAO.loadFromJSON(response);
        }
        catch (JSONException e)
        {
            // Parse errors are logged, not thrown, so the caller gets null just as with no
            // context.
            Log.e(e);
        }

        return eventsVO;
    }
}
