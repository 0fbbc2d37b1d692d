/*
 * Promotion kinds of a subscription offer: free trial, single payment or recurrent payment.
 */
package com.newsstand.baseapplication.common.presentation.issue.model

enum class PromotionType { PromotionTypeFreeTrial, PromotionTypeSinglePayment, PromotionTypeRecurrentPayment }
