package app.installations;

import com.google.android.gms.tasks.Task;

/**
 * Facade for Firebase Installations ID/Token retrieval.
 */
public interface InstallationsProvider {

    /**
     * Get the Firebase Installation ID.
     *
     * @return Task that resolves to FID
     */
    Task<String> getInstallationId();

    /**
     * Get auth token for authenticated requests.
     *
     * @param forceRefresh whether the token should be refreshed
     * @return Task that resolves to token result
     */
    Task<com.google.firebase.installations.InstallationTokenResult> getAuthToken(boolean forceRefresh);
}
