/*
 * Registers a provider at the ARouter path /sdk/featureSdk whose createFeature returns a new
 * ConsentManager on each call; init does nothing.
 */
package feature.sdk

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import consent.ConsentManager
import feature.FeatureService
import privacy.ConsentChecker

@Route(path = "/sdk/featureSdk")
class FeatureSdkProvider : FeatureService, IProvider {
    override fun createFeature(): ConsentChecker = ConsentManager()

    override fun init(context: Context?) {
    }
}
