/*
 * Sets up the app process at start: onCreate builds the Dagger component and injects the HTTP, RMS
 * and audio fields, then forces log and tracking flags. It then hands those injected clients to
 * static loader holders and to the AdController singleton, and finally loads the menu. The menu
 * lives in one MenuResponse field. It is seeded from the response cache or, failing that, from a
 * bundled JSON asset, and is later replaced through initMenu(MenuResponse), with isMenuDataUpdate
 * as a separate hash check. Menu readers work from that field: they return it as is, copy it
 * without hidden entries, or find the root-and-child path to an ID.
 */
package de.valbenix.radioapp;

import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.renvitec.digital.disqusapi.Disqus;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import de.ellefen.app.android.radio.R;
import de.ellefen.jsonloader.JSONLoader;
import de.ralnelin.advertisement.prestream.rms.RMSLoaderProvider;
import de.ralnelin.audio.AudioModule;
import de.ralnelin.audio.AudioModuleProvider;
import de.ralnelin.rms.RMSClient;
import de.ralnelin.rms.RMSLoader;
import de.infonline.lib.IOLSession;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.configuration.ConfigurationBase;
import de.valbenix.radioapp.configuration.UIDConfig;
import de.valbenix.radioapp.controller.WakeLockUtil;
import de.valbenix.radioapp.internal.dagger.HasApplicationComponent;
import de.valbenix.radioapp.internal.dagger.component.AppComponent;
import de.valbenix.radioapp.internal.dagger.component.DaggerAppComponent;
import de.valbenix.radioapp.internal.dagger.modules.AppModule;
import de.valbenix.radioapp.internal.dagger.provider.AppComponentProvider;
import de.valbenix.radioapp.model.dao.BaseDAO;
import de.valbenix.radioapp.model.dao.gson.GenericCachableDAO;
import de.valbenix.radioapp.model.menu.IMenuData;
import de.valbenix.radioapp.model.menu.MenuDao;
import de.valbenix.radioapp.model.menu.MenuData;
import de.valbenix.radioapp.model.menu.MenuResponse;
import de.valbenix.radioapp.network.AsyncHttpPostTask;
import de.valbenix.radioapp.network.AsyncHttpPostTask2;
import de.valbenix.radioapp.network.client.DisqusClient;
import de.valbenix.radioapp.network.client.JSONLoaderClient;
import de.valbenix.radioapp.network.client.ValbeNixClient;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.FileLog;
import de.valbenix.radioapp.util.GenericsUtil;
import de.valbenix.radioapp.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

public abstract class BaseApplication extends MultiDexApplication implements AudioModuleProvider, AppComponentProvider, RMSLoaderProvider, HasApplicationComponent {

    private static final String TAG = "BaseApplication";

    /**
     * Null until onCreate runs initDependencies; both component getters return this same object.
     */
    private AppComponent appComponent;

    private MenuResponse menuResponse;
    /**
     * Boxed, so it reads null, not false, until setIsAppInitialized is first called.
     */
    private Boolean isAppInitialized;
    /**
     * These four fields are assigned directly by the injector in this package, which is why they
     * are protected rather than private.
     */
    @Inject
    protected RMSClient okRMSClient;
    @Inject
    protected ValbeNixClient valbeNixClient;
    @Inject
    protected OkHttpClient okHttpClient;
    @Inject
    protected AudioModule audioModule;
    /**
     * Created in initAdController and also handed to AdController; provideRMSLoader returns null
     * before that.
     */
    private RMSLoader rmsLoader;
    /**
     * Created lazily by getGoogleAnalyticsTracker, then reused.
     */
    private Tracker tracker;

    public BaseApplication() {

    }

    @Override
    public AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    public AppComponent getApplicationComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters below: injection fills the client fields that initNetworkClient and
        // initAdController read, and initConfig sets Log.DEBUG to false before IOLSession is given
        // its value.
        WakeLockUtil.initApplicationContext(this);

        // Init configuration context
        ConfigurationBase.setContext(getApplicationContext());

        // init dependencies
        initDependencies();

        // init configuration
        initConfig();

        // init InfOnline
        IOLSession.initIOLSession(this, this.getString(R.string.ivw_offer_identifier), Log.DEBUG);
        GlobalTracker.updateTrackerOptOut(this);

        // init JSONLoader
        initNetworkClient();

        // init AdController
        initAdController();

        // init menu
        initMenu();
    }

    private void initDependencies() {

        appComponent = DaggerAppComponent.builder()
                                         .appModule(new AppModule(this))
                                         .build();
        // Fills the @Inject fields of this object; before this call they are null.
        appComponent.inject(this);

    }

    private void initConfig() {
        // Each flag is set to a fixed value here, so logging ends up off and tracking on, whatever
        // the flags held before.
        de.ralnelin.android.logger.Log.LOG_ENABLED = false;
        Log.DEBUG = false;
        FileLog.FILE_LOG_ENABLED = false;

        GlobalTracker.logEnabled = false;
        GlobalTracker.logAsToastEnabled = false;
        GlobalTracker.ENABLED = true;

        Log.d(TAG, "Log.DEBUG = " + Log.DEBUG);
        Log.d(TAG, "GlobalTracker = " + GlobalTracker.ENABLED);
    }

    /**
     * The same okHttpClient and valbeNixClient are handed to every static holder, so all of these
     * loaders share one HTTP client.
     */
    private void initNetworkClient() {
        // One JSONLoaderClient instance backs both JSONLoader classes, the library one and the
        // app's own.
        JSONLoaderClient client = new JSONLoaderClient(okHttpClient);
        JSONLoader.init(client);
        de.valbenix.radioapp.util.JSONLoader.init(client);

        DisqusClient disqusClient = new DisqusClient(okHttpClient);
        Disqus.init(disqusClient, false);

        BaseDAO.client = valbeNixClient;
        AsyncHttpPostTask.client = valbeNixClient;
        AsyncHttpPostTask2.client = valbeNixClient;
        GenericCachableDAO.client = valbeNixClient;
    }

    private void initAdController() {

        // Dashes are removed first, then the first 16 characters are kept; the ID must still have
        // at least 16 characters, or substring throws. Example: an ID of 36 characters with 4
        // dashes leaves 32, and 16 of those remain.
        String uid = new UIDConfig().getID();
        uid = uid.replace("-", "");
        uid = uid.substring(0, 16);
        Log.i(TAG, "UIDConfig / RMS Listener ID:  " + uid + " (length=" + uid.length() + ")");
        rmsLoader = new RMSLoader(this, okRMSClient, uid);

        AdController adController = AdController.getInstance();
        adController.setRmsLoader(rmsLoader);
        adController.setIgnoreCappingConfigured(false);
    }

    protected void initMenu() {
        // check if there is a menu, cached in responseCache
        MenuDao menuDao = new MenuDao(this);
        // Null when nothing is cached, in which case the field is left unchanged and the asset
        // branch below can run.
        MenuResponse cachedResponse = menuDao.getCachedData();
        if (cachedResponse != null) {
            Log.i(TAG, "There is a cached menu. Init menu from response cache.");
            initMenu(cachedResponse);
        }

        // if there is no cached response (that means no menu available from getMenuResponse()), we have to
        // load the menu from asset payload:
        if (getMenuResponse() == null) {
            Log.i(TAG, "There is no cached menu. Init menu from asset payload.");
            // Read as UTF-8; try-with-resources closes both the reader and the stream.
            try (InputStream stream = getResources().getAssets().open("menu/menu.json");
                 InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {

                Gson gson = new Gson();
                TypeAdapter<MenuResponse> adapter = gson.getAdapter(MenuResponse.class);
                MenuResponse menuResponse = adapter.fromJson(reader);

                initMenu(menuResponse);
            } catch (IOException e) {
                // Since this runs from onCreate, a missing or unreadable asset stops the app from
                // starting.
                throw new RuntimeException("Menu Data cannot be loaded");
            }
        }
    }

    /**
     * Gibt den Inhalt des Menüs zurück.
     */
    public List<IMenuData> getMenuData() {
        // Null when no menu response is set.
        return GenericsUtil.unsafeCast(getMenuResponse() == null ? null : getMenuResponse().getMenu());
    }

    /**
     * returns a cloned menudata list without hidden items.
     */
    public List<IMenuData> getMenuDataWithoutHiddenItems() {
        return removeHiddenItems(getMenuData());
    }

    /**
     * clones and returns the given menudata without hidden items.
     */
    private List<IMenuData> removeHiddenItems(List<IMenuData> menuDataList) {
        if (menuDataList == null) return null;

        // Only two levels are walked: each kept root is cloned, and its direct children are
        // filtered and cloned. Null entries are dropped just like hidden ones.
        List<IMenuData> result = new ArrayList<>();
        for (int i = 0; i < menuDataList.size(); i++) {

            IMenuData rootData = menuDataList.get(i);
            if (rootData == null || rootData.isHidden()) {
                continue;
            }
            // Cloned before setChildren below, so the filtered children are set on the copy rather
            // than on the stored root.
            rootData = rootData.clone();

            result.add(rootData);
            List<MenuData> children = rootData.getChildren();
            if (children == null) {
                continue;
            }
            List<MenuData> filterChildren = new ArrayList<>();
            for (int j = 0; j < children.size(); j++) {
                MenuData menuDataChild = children.get(j);
                if (menuDataChild == null || menuDataChild.isHidden()) {
                    continue;
                }
                menuDataChild = (MenuData) menuDataChild.clone();
                filterChildren.add(menuDataChild);
            }
            rootData.setChildren(filterChildren);
        }
        return result;
    }

    /**
     * Gibt den Array mit MenuItems zurück, die den gesuchten MenuButton enthalten
     * Das erste Element ist das RootElement, mit dem gesuchten Element als Child
     *
     * @param ID gesuchtes Element
     * @return Array
     */
    @Nullable
    public List<IMenuData> getMenuPath(String ID) {
        if (ID == null) {
            return null;
        }

        // Reads the unfiltered menu, so hidden items can be found here too.
        List<IMenuData> allData = getMenuData();

        // Returns null for a null ID. Otherwise the list is empty when nothing matches, holds just
        // the root when a root ID matches, or holds the root then the child when a direct child
        // matches. IDs are compared ignoring case, and the first match in list order wins.
        List<IMenuData> result = new ArrayList<>();
        for (int i = 0; i < allData.size(); i++) {
            IMenuData data = allData.get(i);
            if (data == null) {
                continue;
            }

            // check if RootElement is searched element
            if (ID.equalsIgnoreCase(data.getId())) {
                result.add(data);
                break;
            }

            List<MenuData> children = data.getChildren();
            if (children == null || children.size() == 0) {
                continue;
            }

            for (int j = 0; j < children.size(); j++) {
                IMenuData child = children.get(j);
                if (child != null && ID.equalsIgnoreCase(child.getId())) {
                    result.add(data);
                    result.add(child);
                    // set i to length and break both loops
                    i = allData.size();

                    break;
                }
            }
        }
        return result;
    }

    public boolean isMenuDataUpdate(MenuResponse newData) {
        String oldHash = menuResponse != null ? menuResponse.getHash() : null;
        String newHash = newData != null ? newData.getHash() : null;

        // Example: old "a" and new "b" give true; equal hashes give false; a null new hash gives
        // false; a non-null new hash with no previous menu gives true.
        boolean result = newHash != null && !newHash.equals(oldHash);

        Log.i(TAG, "isMenueDataUpdate = " + result + " for oldHash = " + oldHash + " / newHash = " + newHash);
        return result;
    }

    public void initMenu(MenuResponse newData) {
        Log.i(TAG, "init menu with hash " + (newData == null ? "null" : newData.getHash()));
        // Replaces the menu as given, including with null; no hash check is made here, as
        // isMenuDataUpdate is the separate check.
        menuResponse = newData;
    }

    public MenuResponse getMenuResponse() {
        return menuResponse;
    }

    public Boolean getIsAppInitialized() {
        return isAppInitialized;
    }

    public void setIsAppInitialized(Boolean isAppInitialized) {
        this.isAppInitialized = isAppInitialized;
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker from the analytics XML
     * config.
     */
    public synchronized Tracker getGoogleAnalyticsTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.analytics);
        }
        return tracker;
    }

    @Override
    public AudioModule provideAudioModule() {
        return audioModule;
    }

    @Override
    public RMSLoader provideRMSLoader() {
        return rmsLoader;
    }
}
