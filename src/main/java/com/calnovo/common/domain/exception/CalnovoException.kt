/*
 * Base exception of the app's domain errors, with typed subclasses for server refusals and
 * unreachable servers; ApiError uses the server's error message as its exception message.
 */
package com.calnovo.common.domain.exception

open class CalnovoException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

object CalnovoErrorType {
    /** The server refused the call. */
    class ApiError(val errorCode: String?, val errorMessage: String?) : CalnovoException(errorMessage)

    /** The server could not be reached. */
    class NetworkError(cause: Throwable? = null) : CalnovoException("network error", cause)
}
