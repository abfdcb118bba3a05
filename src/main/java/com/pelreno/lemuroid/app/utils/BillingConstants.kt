/*
 * Supplies the billing base class with the mini-package product ID, read from a string resource
 * through the application's resources.
 */
package com.pelreno.lemuroid.app.utils

import android.content.res.Resources

import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.LemuroidApplication

import fxc.dev.fox_billing.constants.AbstractBillingConstants

object BillingConstants : AbstractBillingConstants() {

    private val resources: Resources
        get() = LemuroidApplication.instance.resources

    /**
     * Set once, on first access to this object, so the application instance must already exist at
     * that point.
     */
    override val BILLING_MINI_PACKAGE_PRODUCT_ID: String =
        resources.getString(R.string.billing_inapp_mini_package)

}
