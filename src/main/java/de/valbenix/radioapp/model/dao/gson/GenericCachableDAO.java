package de.valbenix.radioapp.model.dao.gson;

import android.content.Context;
import android.net.Uri;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.configuration.CacheConfiguration;
import de.valbenix.radioapp.network.client.ValbeNixClient;
import de.valbenix.radioapp.util.FileLoader;
import de.valbenix.radioapp.util.FileUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import okhttp3.ResponseBody;

/**
 * Base DAO: downloads JSON and builds TData. If the data class implements CachableResponse, a
 * remote hash decides between the file cache and a fresh download.
 */
public abstract class GenericCachableDAO<TData> {

	/**
	 * The Constant TAG.
	 */
	private static final String TAG = "GenericDAO";
	
	/** Cache folder. */
	protected static final String CACHE_FOLDER = "cache";

	/**
	 * Shared by every instance. It must be assigned before getData or downloadHash, or there is
	 * nothing to request through.
	 */
	public static ValbeNixClient client;


	private Context context;
	private final Boolean isOnline;
	private final Boolean isTablet;
	private boolean useDeprecadedCacheDataIfDownloadFails;
	/**
	 *  The passed download url for the current data.
	 */
	private String downloadUrl;
	/**
	 *  The last valid hash.
	 */
	private String hash;
	/** This hash Url shall be used for hash download always (for testing: don't create a new instance to update it). */
	private String hashUrlOverride;
	
	/**
	 * Tablet flag and network state are read once here. A DAO created offline stays offline for
	 * its lifetime.
	 */
	public GenericCachableDAO(Context context) {
		this(context, 
			context.getResources().getBoolean(R.bool.isTablet), 
			NetworkUtil.isNetworkAvailable(context));
	}

	public GenericCachableDAO(Context context, Boolean isTablet, Boolean isOnline) {
		this.context = context;
		this.isOnline = isOnline;
		this.isTablet = isTablet;
		
		// A null context is only logged. Later cache and file calls receive it as is.
		if (context == null){
			Log.e(TAG, "Instantiating DAO without context");
		}
	}
	
	protected Context getContext() {
		return context;
	}

	protected final String getDownloadUrl() {
		return downloadUrl;
	}

	public final void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Gets the cache element name. Must only contain English characters, no
	 * spaces, no dots, no special chars, no underscore.
	 * 
	 * @return the cache element name
	 */
	public String getCacheElementName() {
		// By default, the class name is used.
		
		return getClass().getSimpleName();
	}

	/**
	 * Needs a no-argument constructor on the data class, or a RuntimeException is thrown. getData
	 * calls this on every run just to test the type.
	 */
	protected TData constructData() {
		try {
			return getDataClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Boolean getIsTablet() {
		return isTablet;
	}

	/**
	 * construct Hash Download URL
	 * @return
	 * @throws MalformedURLException
	 */
	public String getHashUrl() throws MalformedURLException {
				
		// The override wins over the download URL entirely.
		if (hashUrlOverride != null) {
			Log.e("GenericDAO", "hashUrlOverride is set for testcase: " + hashUrlOverride);
			return hashUrlOverride;
		}		
					
		// get regular download url
		String downloadUrl = this.getDownloadUrl();
		// A null download URL still yields a query-only hash URL. "streets?a=1" becomes
		// "streets?a=1&getHash=true".
		if (downloadUrl == null){
		    downloadUrl = "";
        }
		
		// get base url
		Uri uri = Uri.parse(downloadUrl);
		// add getHash=true parameter
		Uri.Builder builder = uri.buildUpon();
	    builder.appendQueryParameter("getHash", "true");
		
		return  builder.toString();		
	}

	/**
	 * checks if deprecated cache data can be used if download fails. default is
	 * false.
	 * 
	 * @return true if it may be used
	 */
	public boolean isUseDeprecadedCacheDataIfDownloadFails() {
		return useDeprecadedCacheDataIfDownloadFails;
	}

	/**
	 * specify if deprecated cache data can be used if download fails. default
	 * is false.
	 * 
	 * @param useDeprecadedCacheDataIfDownloadFails
	 *            useDeprecadedCacheDataIfDownloadFails
	 */
	public void setUseDeprecadedCacheDataIfDownloadFails(
			boolean useDeprecadedCacheDataIfDownloadFails) {
		this.useDeprecadedCacheDataIfDownloadFails = useDeprecadedCacheDataIfDownloadFails;
	}

	/**
	 * Gets the hash url for tests, when this value is not set it returns null
	 *
	 * @return the hash url override
	 */
	public String getHashUrlOverride() {
		return hashUrlOverride;
	}

	/**
	 * Sets a separate hash url for tests, else null. Don't set again when
	 * testing, set once should be sufficient.
	 *
	 * @param hashUrlOverride
	 *            the new hash url override
	 */
	public void setHashUrlOverride(String hashUrlOverride) {
		this.hashUrlOverride = hashUrlOverride;
	}

	/**
	 * Gets the cache file name. Overwrite if different naming shall be used.
	 * correlated to "getCacheElementName()".
	 * 
	 * @return the cache file name
	 */
	protected String getCacheFileName() {
		return getCacheElementName() + ".json";
	}

	/**
	 * GetData. This method loads a possibly cached json file and a new version
	 * is downloaded if hash is filled with a new value. If hash is not used at
	 * all, then data is simply downloaded.
	 * 
	 * @return the data, either from cache or from a webservice call.
	 */
	public TData getData() {

		byte[] result = null;
		TData retVal = null;
		TData createdJson;
		
		String daoName = getClass().getSimpleName();
		boolean useCachedData = false;

		// a DAO is either a hashable DAO or not, depending on its data class
		if (constructData() instanceof CachableResponse) {

			// ****************************************************
			// 1. only if is online, download hash
			// ****************************************************
			String newHash = null;
			if (getIsOnline() == true) {
				newHash = downloadHash();
			}
			
			// ****************************************************
			// 2. Read stored hash from app data for this DAO
			// ****************************************************			
			CacheConfiguration cache = new CacheConfiguration();
			String hashInStorage = cache.getCachedHash(getCacheElementName());
			// An empty stored hash counts as no hash.
			boolean hashIsStored =  hashInStorage != null && hashInStorage.length() > 0;

			// ****************************************************
			// 3. Hash is stored and is equal to new one, use cached data
			// ****************************************************
			boolean hashIsOk = (hashIsStored) ? hashInStorage.equalsIgnoreCase(newHash) : false;		
			if (hashIsOk){
				Log.d(TAG, daoName + ": CACHED HASH IS STILL VALID: " + newHash );
				useCachedData = true;
			}
			
			// ****************************************************
			// 4. Case - this is not online -> use cached data
			// ****************************************************
			else if (getIsOnline() == false) {
				Log.w(TAG, daoName + ": NOT ONLINE - FORCE CACHE LOADING");
				useCachedData = true;
			}

			
			// 5. now the case is "possible NEW hash and ONLINE":
			// ****************************************************
			else {

				if (hashIsStored && newHash != null) {
					Log.d(TAG, daoName + ": NEW HASH " + newHash + " -> MUST DOWNLOAD");
				}

				// 6. DOWNLOAD
				Log.d(TAG, daoName + ": DOWNLOADING " + getDownloadUrl());
				result = downloadFromURL(getDownloadUrl());				

				if (result != null) {
										
					createdJson = createData(new ByteArrayInputStream(result));
					// validate data and hash and then !!!specifically!!!
					// store data in valid cache storage
					String hash = null;
					// use result and create valid data element.
					
					if (createdJson != null){
						hash = ((CachableResponse)createdJson).getHash();
					}
					
					// A response without a hash is not cached. Its data is still returned unless
					// the deprecated-cache fallback replaces it.
					boolean dataAndHashValid = (createdJson != null && hash != null && hash.length() > 0);

					if (dataAndHashValid) {
						Log.d(TAG, daoName + ": CACHING WITH HASH " + hash);

						// 7. write the new file to proper cache file name in
						// storage for faster loading next time.
						boolean saveOk = FileLoader.saveInStorage(getContext(), GenericCachableDAO.CACHE_FOLDER,
								getCacheFileName(), result);
						
						// save the new hash to quickly validate the JSON
						// against it.
						if (saveOk){
							cache.setCachedHash(getCacheElementName(), hash);
							cache.store();
						}

						useCachedData = false;
						retVal = createdJson;
					} else {
						useCachedData = isUseDeprecadedCacheDataIfDownloadFails();
						Log.e(TAG, daoName + ": ERROR: CREATE DATA FAILED FOR ");
						retVal = createdJson;
					}

				} else {
					// maybe there was no result because of the download.
					useCachedData = isUseDeprecadedCacheDataIfDownloadFails();
					Log.e(TAG, daoName + ": WARNING: NO RESULT FOR DOWNLOAD");
				}
			}

			// 8. last, check this other useCachedData variable again
			if (useCachedData) {
				retVal = getCachedData();
			}

		}

		// *********************************************************
		// Start of non-Cacheable Data section
		// The default way: result is directly used from web service call.
		// *********************************************************
		else {
			// Non-cachable data has no cache fallback: any download or parse failure returns null.
			result = downloadFromURL(getDownloadUrl());			
			if (result != null) {				
				retVal = createData(new ByteArrayInputStream(result));
			}		
			if (retVal == null){
				Log.e(TAG, "DOWNLOAD FAILED FOR " + daoName);
			}
		}
		return retVal;
	}

	/**
	 * Gets cached data for currently cachable data. If current data was not
	 * cacheable, this might result in weird behavior if another class extends
	 * JSON or GSON DAO impl.
	 * 
	 * @return the cached data
	 */
	public TData getCachedData() {

		FileInputStream stream;
		TData cacheableJsonData = null;
		String daoName = getClass().getSimpleName();
		
		Log.w(TAG, daoName + ": LOADING CACHED DATA");
		
		stream = FileLoader.getStreamFromInternalStorage(getContext(),
				GenericCachableDAO.CACHE_FOLDER, getCacheFileName());
		if (stream != null) {
			cacheableJsonData = createData(stream);
			// Closed only after createData has consumed the stream.
			FileUtil.closeStreamSafely(stream);
		} else {
			Log.e(TAG, daoName + ": NO CACHE DATA");
		}

		return cacheableJsonData;

	}

	/**
	 * Downloads from url.
	 * 
	 * @param requestedUrl
	 *            the url to download from
	 * @return a byte array which can be read as JSONObject
	 */
	private byte[] downloadFromURL(String requestedUrl) {
		
		byte[] retVal = null;

		// No URL means no request, and the caller sees the same null as a failed download.
		if (requestedUrl == null){
		    return null;
        }
		
		// Every exception is swallowed; null is the only failure signal.
		try {
			ResponseBody response = client.get(requestedUrl);
			if (response != null){
				retVal = response.bytes();
			}
		} catch (IOException e) {
			android.util.Log.e(TAG, "IOException > " + e);
		} catch (Exception e) {
			android.util.Log.e(TAG, "Unknown Exception > " + e);
		}

		return retVal;
	}

	/**
	 * Downloads the hash from the API by adding a parameter getHash=true to URL.
	 * This must be handled by the API still.
	 * @return The download and cleaned string version of the hash for further requests.
	 */
	protected String downloadHash() {

		
		// The hash is only downloaded once and then reused.
		if (this.hash != null && this.hash.equalsIgnoreCase("") == false) {
			Log.d("Requests", "using passed hash: " + this.hash + ". no need to download.");
			return this.hash;
		}
		
		String requestString;		
		try {	
			requestString = client.requestString(getHashUrl());				
			if (requestString != null){
				// Strips every double quote, so "\"ab12\"" becomes "ab12".
				hash = requestString.replace("\"", "");
			}			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}		
		return hash;
	}

	/**
	 * Checks if is online.
	 * @return the is online
	 */
	public boolean getIsOnline() {
		// The Boolean passed to the constructor is unboxed here, so it must not be null.
		return isOnline;
	}

	/**
	 * Creates the data from the json file stream. Each DAO implements its own
	 * way.
	 * 
	 * @param stream
	 *            the stream
	 * @return the t data
	 */
	protected abstract TData createData(InputStream stream);

	/**
	 * Gets the data class.
	 * 
	 * @return the data class
	 */
	public abstract Class<? extends TData> getDataClass();

	/**
	 * Gets the hash.
	 * @return the hash
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * Sets the hash.
	 *
	 * @param hash
	 *            <p>
	 *            <b>Type:</b> java.lang.String
	 *            </p>
	 */
	private void setHash(String hash) {
		this.hash = hash;
	}

}
