/*
 * Reconciles the device's billing purchases with the server when the observed lifecycle owner is
 * created. syncPurchases picks the newest purchase whose first SKU is "ai_subscription" and stores
 * its token in AppPrefs. If that purchase is not yet acknowledged, it asks the server to
 * acknowledge it; otherwise it queries the purchase's current state. Both server callbacks lead to
 * applySubscriptionResponse, which logs an "already" or "expired" status to two analytics events
 * and saves the subscription data through SubscriptionManager. Failed calls, and the case with no
 * matching purchase, log the "empty" value to the same two events instead.
 */
package com.jalsario.ai.activity.subscribe

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.SelneTix.tools.Logger
import com.jalsario.ai.R
import com.jalsario.billing.api.PurchaseAgent
import com.jalsario.openapi.response.SubscriptionRecordResponse
import app.analytics.AnalyticsTracker
import app.permission.SubscriptionManager
import app.image.AppPrefs
import openapi.OpenApi

/**
 * Does nothing until it is added as an observer to a lifecycle. The Application is used for string
 * lookups and to get the billing manager.
 */
class ExtraFeaturesInitialization(val application: Application): DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        syncPurchases()
    }

    /**
     * Runs only for unacknowledged purchases. Code 0 with a non-null body goes to the same
     * handling as queryVipInfo; any other result counts as no subscription.
     */
    private fun acknowledgeVipPurchaseState(productId: String, purchaseToken: String) {
        OpenApi.basicService.acknowledgeSubscription(productId, purchaseToken) { code, msg, data ->
            Logger.logInfo("SubscribeViewModel", "acknowledgeVipPurchaseState=$code;$msg;$data")
            if (code == 0 && data != null) {
                applySubscriptionResponse(data)
            } else {
                AnalyticsTracker.getInstance().logEvent(application.getString(R.string.event_plus_subscription_status), application.getString(R.string.value_subscription_empty))
                AnalyticsTracker.getInstance().logEvent(application.getString(R.string.event_fb_subscription_state), application.getString(R.string.value_subscription_empty))
                Logger.logError("ExtraFeaturesInitialization", "acknowledgeVipPurchaseState=$code;$msg")
            }
        }
    }

    private fun applySubscriptionResponse(data: SubscriptionRecordResponse) {
        // subscribing can be null here. Only an explicit true counts as active, so null goes to
        // the expired branch.
        if (data.subscribing == true) {
            AnalyticsTracker.getInstance().logEvent(application.getString(R.string.event_plus_subscription_status), application.getString(R.string.value_subscription_already))
            AnalyticsTracker.getInstance().logEvent(application.getString(R.string.event_fb_subscription_state), application.getString(R.string.value_subscription_already))
        } else {
            AnalyticsTracker.getInstance().logEvent(application.getString(R.string.event_plus_subscription_status), application.getString(R.string.value_subscription_expired))
            AnalyticsTracker.getInstance().logEvent(application.getString(R.string.event_fb_subscription_state), application.getString(R.string.value_subscription_expired))
        }
        // Runs after either branch, so local state matches the server's answer even when the
        // subscription has expired.
        SubscriptionManager.saveSubscriptionInfo(application, data.subscribing, data.expireTime, data.productId)
    }

    private fun syncPurchases() {
        SubscriptionBillingManager.getInstance(application).loadPurchases { purchases ->
            val subscriptions = mutableListOf<PurchaseAgent>()
            // Only the first SKU of each purchase is compared, so a purchase that lists this
            // product later in its SKUs is not collected.
            purchases.forEach { purchase ->
                if ("ai_subscription" == purchase.skus[0]) {
                    subscriptions.add(purchase)
                }
            }
            if (subscriptions.isNotEmpty()) {
                // Newest purchase first
                subscriptions.sortWith { first, second -> compareValues(second.purchaseTime, first.purchaseTime) }
                // After the descending sort, index 0 is the latest purchase. For example, purchase
                // times 100 and 300 sort as 300, 100, so the purchase at 300 is used.
                val purchase = subscriptions[0]
                Logger.logInfo("ExtraFeaturesInitialization", "purchaseToken=${purchase.purchaseToken}")
                // The token is saved before any server call, so it stays stored even if the later
                // request fails.
                AppPrefs.setPurchaseToken(purchase.purchaseToken)
                // An acknowledged purchase skips the acknowledge call and only fetches its current
                // state.
                if (purchase.isAcknowledged) {
                    queryVipInfo(purchase.purchaseToken)
                } else {
                    acknowledgeVipPurchaseState(purchase.skus[0], purchase.purchaseToken)
                }
            } else {
                AnalyticsTracker.getInstance().logEvent(application.getString(R.string.event_plus_subscription_status), application.getString(R.string.value_subscription_empty))
                AnalyticsTracker.getInstance().logEvent(application.getString(R.string.event_fb_subscription_state), application.getString(R.string.value_subscription_empty))
            }
        }
    }

    private fun queryVipInfo(purchaseToken: String?) {
        OpenApi.basicService.getSubscriptionInfo(purchaseToken.orEmpty()) { code, msg, data ->
            Logger.logInfo("ExtraFeaturesInitialization", "queryVipInfo=$code;$msg;$data")
            if (code == 0 && data != null) {
                applySubscriptionResponse(data)
            } else {
                AnalyticsTracker.getInstance().logEvent(application.getString(R.string.event_plus_subscription_status), application.getString(R.string.value_subscription_empty))
                AnalyticsTracker.getInstance().logEvent(application.getString(R.string.event_fb_subscription_state), application.getString(R.string.value_subscription_empty))
                Logger.logError("ExtraFeaturesInitialization", "queryVipInfo=$code;$msg")
            }
        }
    }
}
