package de.valbenix.radioapp.model.dao.gson;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import de.valbenix.radioapp.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Gson based DAO: creates the data objects from the JSON stream with the Gson
 * library.
 * 
 * @param <TData>
 *            the data type
 */
public abstract class GsonDAO<TData> extends GenericCachableDAO<TData> {

	/** The Constant TAG. */
	private static final String TAG = "CacheableGsonDAO";


	public GsonDAO(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new cacheable gson dao.
	 *
	 * @param context
	 *            the context
	 * @param isTablet
	 *            the is tablet
	 * @param isOnline
	 *            the is online
	 */
	public GsonDAO(Context context, Boolean isTablet, boolean isOnline) {
		super(context, isTablet, isOnline);
	}

	/**
	 * Any IOException, including one from validateData, yields null. getData then treats the data
	 * as invalid or missing. The stream is left open for the caller.
	 */
	@Override
	protected TData createData(InputStream stream) {

		TData retVal = null;
		try {
			Gson gson = new Gson();
			TypeAdapter<? extends TData> testBeanAdapter = gson.getAdapter(getDataClass());
			// Always decoded as UTF-8.
			retVal = testBeanAdapter.fromJson(new InputStreamReader(stream, "UTF-8"));
			validateData(retVal);
		} catch (IOException e) {
			Log.e(TAG, "Failed to unserialize JSON data for " + getClass().getSimpleName(), e);
			return null;
		}
		return retVal;
	}
	
	/**
	 * this method should be called last when you want to validate your json data. 
	 * see implementation for more details.

	 * @param retVal
	 */
	protected abstract void validateData(TData retVal) throws IOException;
	
}
