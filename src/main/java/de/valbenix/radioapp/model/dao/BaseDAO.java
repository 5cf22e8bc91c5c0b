package de.valbenix.radioapp.model.dao;

import android.content.Context;
import android.support.annotation.Nullable;

import de.valbenix.radioapp.network.client.ValbeNixClient;
import de.valbenix.radioapp.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDAO<TData> {


    /**
     * Held weakly so a DAO that outlives its Activity does not keep that Activity in memory;
     * getContext can therefore return null later.
     */
    private final WeakReference<Context> context;
    private Context applicationContext;
    /**
     * Shared by all DAOs; CacheableDAO.downloadHash calls it without a null check, so it must be
     * assigned before any hash request.
     */
    public static ValbeNixClient client;

    /**
     * Base DAO class that all other DAOs should extend from. This class has every needed attribute defined.
     * Every Loader that implements a data loading has to inherit from this class.
     * After one has implemented a own DAO class the loadFromJSON Method should be implemented that describes how
     * the JSON Object given as a parameter should be converted into a concrete POJO model
     * @param context
     * @param <TData> the model that should be converted from the JSON Object
     */
    public BaseDAO(Context context) {
        this.context = new WeakReference<>(context);
        if (context == null) {
            Log.e("BaseDAO", "Instantiating DAO without context");
        } else {
            // Taken once here so getApplicationContext keeps working after the weak reference is
            // cleared; stays null when constructed with a null context.
            applicationContext = this.context.get().getApplicationContext();
        }

    }

    @Nullable
    protected Context getContext() {
        return context.get();
    }

    @Nullable
    protected Context getApplicationContext() {
        return applicationContext;
    }
    /**
     * overwrite this method to convert each JSON object to a model. The idea is, that
     * every DAO implementation can have its own behaviour implementing the loadFromJSON method
     *
     * @param json Object to be converted
     * @return an instance of the model data stored in the JSON Object
     * @throws JSONException this may happen if the JSONObject doesn't contain the expected data
     */
    public abstract TData loadFromJSON(JSONObject json) throws JSONException;


}
