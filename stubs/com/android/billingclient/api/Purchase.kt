// Stand-in for Play Billing's purchase record (com.android.billingclient.api): a product the Play account owns.
package com.android.billingclient.api

class Purchase(val products: List<String>, val purchaseToken: String)
