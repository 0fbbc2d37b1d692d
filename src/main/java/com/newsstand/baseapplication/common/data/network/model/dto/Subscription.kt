/*
 * Subscription offer: product name, type and credits, optional prices each with an optional coupon
 * campaign code, and an optional promotion type.
 */
package com.newsstand.baseapplication.common.data.network.model.dto

import com.newsstand.baseapplication.common.presentation.issue.model.PromotionType

data class Subscription(val product: Product, val prices: List<Price>?, val promotionType: PromotionType?)

data class Product(val name: String, val type: Int, val credits: Int?)

data class Price(val amount: String, val couponDto: CouponDto?)

data class CouponDto(val campaignCode: String?)
