/*
 * What a purchase buys, passed to purchase tracking with each click.
 */
package com.newsstand.baseapplication.common.presentation.issue.purchase

enum class PurchaseMode { SINGLE_ISSUE, SUBSCRIPTION, ACCESS_BUNDLE }
