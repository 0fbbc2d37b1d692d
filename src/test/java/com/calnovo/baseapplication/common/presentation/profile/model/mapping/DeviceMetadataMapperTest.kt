/*
 * Checks both DeviceMetadataMapper outputs. The query form URL-encodes values in a fixed key
 * order, turning spaces into + and & into %26. The e-mail form puts three newlines and a ----
 * separator before one labelled, unencoded line per field.
 */
package com.calnovo.baseapplication.common.presentation.profile.model.mapping

import org.junit.Assert.assertEquals
import org.junit.Test

class DeviceMetadataMapperTest {
    private val metadata = DeviceMetadata("News & More", "2.1", "14", "Acme Phone", "en_US", "1001")

    @Test
    fun queryParamsAreEncoded() {
        assertEquals("app_name=News+%26+More&app_version=2.1&os_version=14&device_model=Acme+Phone&locale=en_US&user_id=1001",
            DeviceMetadataMapper().mapDeviceMetadataToQueryParams(metadata))
    }

    @Test
    fun emailContentListsEachFieldBelowASeparator() {
        assertEquals("\n\n\n----\nApp: News & More\nApp version: 2.1\nAndroid version: 14\nDevice: Acme Phone\nLocale: en_US\nUser id: 1001",
            DeviceMetadataMapper().mapDeviceMetadataToEmailContent(metadata))
    }
}
