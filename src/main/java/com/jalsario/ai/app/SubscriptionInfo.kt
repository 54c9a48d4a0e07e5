/*
 * Data holder, kept from code shrinking, for an optional purchase token string.
 */
package com.jalsario.ai.app

import androidx.annotation.Keep

@Keep
class SubscriptionInfo(val purchaseToken: String?)
