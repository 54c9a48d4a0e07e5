/*
 * Immutable pair of remote config fetch settings, created only through Builder. build copies the
 * builder's current fetchTimeout and minimumFetchInterval. Both setters reject negative values and
 * return the builder for chaining.
 */
package config;

import java.util.concurrent.TimeUnit;

/**
 * Remote config settings: the fetch connection timeout and the minimum interval between fetches.
 */
public class RemoteConfigSettings {
    private final long fetchTimeout;
    private final long minimumFetchInterval;

    public long getFetchTimeout() {
        return this.fetchTimeout;
    }

    public long getMinimumFetchInterval() {
        return this.minimumFetchInterval;
    }

    /**
     * Private, so instances come only from Builder.build; the values are copied, so later builder
     * changes do not affect an object already built.
     */
    private RemoteConfigSettings(Builder builder) {
        this.fetchTimeout = builder.fetchTimeout;
        this.minimumFetchInterval = builder.minimumFetchInterval;
    }

    public static class Builder {
        /**
         * Default used unless setFetchTimeout is called.
         */
        private long fetchTimeout = 60;

        /**
         * Remote Config's default of 12 hours unless setMinimumFetchInterval is called.
         */
        private long minimumFetchInterval = TimeUnit.HOURS.toSeconds(12);

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }

        public RemoteConfigSettings.Builder setFetchTimeout(long fetchTimeout) throws IllegalArgumentException {
            // Zero is accepted; only negatives throw, and the message includes the rejected value.
            if (fetchTimeout < 0L) {
                throw new IllegalArgumentException(
                        String.format("Fetch connection timeout has to be a non-negative number. %d is an invalid argument", fetchTimeout));
            } else {
                this.fetchTimeout = fetchTimeout;
                return this;
            }
        }

        public RemoteConfigSettings.Builder setMinimumFetchInterval(long minimumFetchInterval) {
            // Zero passes too. The value is in seconds, like the 12-hour default of 43,200.
            if (minimumFetchInterval < 0L) {
                throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. " + minimumFetchInterval + " is an invalid argument");
            } else {
                this.minimumFetchInterval = minimumFetchInterval;
                return this;
            }
        }
    }
}
