/*
 * App and device facts, all plain strings, that DeviceMetadataMapper writes out for support.
 */
package com.calnovo.baseapplication.common.presentation.profile.model.mapping

data class DeviceMetadata(
    val appName: String,
    val appVersion: String,
    val osVersion: String,
    val deviceModel: String,
    val locale: String,
    val userId: String
)
