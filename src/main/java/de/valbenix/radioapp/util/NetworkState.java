/*
 * Immutable pair of a status string and a message, with three shared instances for loaded, failed
 * and loading. The StringDef annotation limits the status to RUNNING, SUCCESS or FAILED for lint
 * checks only, not at run time.
 */
package de.valbenix.radioapp.util;

import android.support.annotation.StringDef;

public class NetworkState {
    public static final NetworkState LOADED = new NetworkState(Status.SUCCESS, "Success");
    public static final NetworkState ERROR = new NetworkState(Status.FAILED, "Failed");
    public static final NetworkState LOADING = new NetworkState(Status.RUNNING, "Running");

    @StringDef({Status.RUNNING, Status.SUCCESS, Status.FAILED})
    public @interface Status {
        String RUNNING = "RUNNING";
        String SUCCESS = "SUCCESS";
        String FAILED = "FAILED";
    }

    @Status
    public final String status;
    public final String message;

    public NetworkState(@Status String status, String message) {
        this.status = status;
        this.message = message;
    }
}
