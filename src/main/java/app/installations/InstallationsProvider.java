package app.installations;

import app.tasks.ReviewTask;

/**
 * Facade for Firebase Installations ID/Token retrieval.
 */
public interface InstallationsProvider {

    /**
     * Get the Firebase Installation ID.
     *
     * @return ReviewTask that resolves to FID
     */
    ReviewTask<String> getInstallationId();

    /**
     * Get auth token for authenticated requests.
     *
     * @param forceRefresh whether the token should be refreshed
     * @return ReviewTask that resolves to token result
     */
    ReviewTask<com.google.firebase.installations.InstallationTokenResult> getAuthToken(boolean forceRefresh);
}
