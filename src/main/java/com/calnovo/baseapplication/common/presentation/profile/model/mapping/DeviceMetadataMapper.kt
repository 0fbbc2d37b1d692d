/*
 * Both formats walk one field list, so keys, labels and order stay the same in each. Query values
 * are URL-encoded as UTF-8, so a locale of en US becomes locale=en+US. E-mail values go in
 * unchanged as label: value lines, below a separator that follows three blank lines.
 */
package com.calnovo.baseapplication.common.presentation.profile.model.mapping

import java.net.URLEncoder

/**
 * Writes device metadata for support: as URL query parameters or as the footer of a support e-mail.
 */
class DeviceMetadataMapper {

    fun mapDeviceMetadataToQueryParams(metadata: DeviceMetadata): String =
        fields(metadata).joinToString("&") { (key, _, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }

    fun mapDeviceMetadataToEmailContent(metadata: DeviceMetadata): String =
        "\n\n\n----\n" + fields(metadata).joinToString("\n") { (_, label, value) -> "$label: $value" }

    private fun fields(m: DeviceMetadata) = listOf(
        Triple("app_name", "App", m.appName),
        Triple("app_version", "App version", m.appVersion),
        Triple("os_version", "Android version", m.osVersion),
        Triple("device_model", "Device", m.deviceModel),
        Triple("locale", "Locale", m.locale),
        Triple("user_id", "User id", m.userId)
    )
}
