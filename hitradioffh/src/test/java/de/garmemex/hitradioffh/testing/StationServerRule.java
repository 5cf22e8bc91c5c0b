package de.garmemex.hitradioffh.testing;

import de.garmemex.hitradioffh.BuildConfig;

import org.junit.rules.ExternalResource;

import java.net.URI;
import java.nio.file.Paths;

import stationserver.StationServer;

/**
 * Runs the stand-in station server for a test class, on the address the build gave the module
 * (profile stub-server), serving the hand-made data in src/test/resources/station.
 */
public class StationServerRule extends ExternalResource {

    public static final String CONTENT_DIR = "src/test/resources/station";

    private StationServer server;

    @Override
    protected void before() throws Throwable {
        server = start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public StationServer server() {
        return server;
    }

    /** Starts the server on the port of BuildConfig.BASE_URL; fails where the build points elsewhere. */
    public static StationServer start() throws Exception {
        URI base = URI.create(BuildConfig.BASE_URL);
        if (!"127.0.0.1".equals(base.getHost())) {
            throw new IllegalStateException("The build points the app at " + base + "; build with -Pstub-server");
        }
        StationServer server = new StationServer(base.getPort(), Paths.get(CONTENT_DIR));
        server.start();
        return server;
    }
}
