package feature

import privacy.ConsentChecker

/**
 * The SDK service found by route /sdk/featureSdk: it makes the consent checker.
 */
interface FeatureService {
    fun createFeature(): ConsentChecker
}
