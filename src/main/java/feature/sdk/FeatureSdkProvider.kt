package feature.sdk

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import consent.ConsentManager
import feature.FeatureSdk
import feature.FeatureService

@Route(path = "/sdk/featureSdk")
class FeatureSdkProvider : FeatureService, IProvider {
    /**
     * Each call builds a new ConsentManager; nothing here caches or shares the instance.
     */
    override fun createFeature(): FeatureSdk = ConsentManager()

    override fun init(context: Context?) {
    }
}
