package de.valbenix.radioapp.api.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.ellefen.app.android.radio.BuildConfig;
import de.valbenix.radioapp.api.injection.ApiModule;
import de.valbenix.radioapp.configuration.ConfigurationBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import java.util.List;
import java.util.stream.Collectors;

import stationserver.StationServer;

/**
 * The API client of the content screens asks the server for a content's hash first and answers
 * from its cache while the hash is unchanged; a changed hash loads the content again.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheByHashTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StationServer server;
    private Path style;

    @Before
    public void startServer() throws Exception {
        Path dir = folder.newFolder("station").toPath();
        Files.createDirectories(dir.resolve("android/css"));
        style = dir.resolve("android/css/style.json");
        // Without a file of its own for the hash request, the server answers it with the content
        // itself, so the hash changes whenever the content does.
        Files.write(style, "{\"style\":\"p{color:red}\",\"hash\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        server = new StationServer(URI.create(BuildConfig.API_BASE_URL).getPort(), dir);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void unchangedHashIsAnsweredFromTheCacheChangedHashFromTheServer() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ConfigurationBase.setContext(application);
        OkHttpClient client = new ApiModule().provideOkHttpClient(application, new OkHttpClient());
        Request request = new Request.Builder().url(BuildConfig.API_BASE_URL + "android/css/style.json").build();

        assertEquals("{\"style\":\"p{color:red}\",\"hash\":\"1\"}", body(client, request));
        assertEquals(2, styleRequests().size());
        assertTrue(styleRequests().get(1).fields.containsKey("version"));

        server.clearRequests();
        assertEquals("{\"style\":\"p{color:red}\",\"hash\":\"1\"}", body(client, request));
        assertEquals(1, styleRequests().size());
        assertEquals("true", styleRequests().get(0).fields.get("getHash"));

        Files.write(style, "{\"style\":\"p{color:blue}\",\"hash\":\"2\"}".getBytes(StandardCharsets.UTF_8));
        server.clearRequests();
        assertEquals("{\"style\":\"p{color:blue}\",\"hash\":\"2\"}", body(client, request));
        assertEquals(2, styleRequests().size());
    }

    /** Background downloads of earlier tests may still reach the server: only this file's requests count. */
    private List<StationServer.Request> styleRequests() {
        return server.getRequests().stream().filter(r -> r.path.equals("/android/css/style.json")).collect(Collectors.toList());
    }

    private static String body(OkHttpClient client, Request request) throws Exception {
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
