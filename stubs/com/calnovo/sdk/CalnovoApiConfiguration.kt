// Stands in for the reader SDK's API settings.
package com.calnovo.sdk

class CalnovoApiConfiguration(
    val clientId: String,
    val clientSecret: String,
    val newsstandId: Int,
    val applicationId: Int,
    val projectId: Int,
    val host: String
)
