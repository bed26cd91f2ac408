package com.cytetor.coworks.util.stripe;

import com.cytetor.coworks.data.network.CoworksApiService;

/**
 * Holds what a Stripe ephemeral key request needs: the API to ask and who to report progress to.
 * No screen asks for an ephemeral key yet.
 */
public class EphemeralKeyProvider {

    private final CoworksApiService coworksApiService;
    private final ProgressListener progressListener;

    public EphemeralKeyProvider(CoworksApiService coworksApiService, ProgressListener progressListener) {
        this.coworksApiService = coworksApiService;
        this.progressListener = progressListener;
    }

    /** Told about the progress of an ephemeral key request. */
    public interface ProgressListener {
    }
}
