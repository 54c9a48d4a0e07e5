package com.jalsario.billing.api

/**
 * Store response codes that the app compares against.
 */
object GoogleBillingResponseCode {
    const val OK = 0
}
