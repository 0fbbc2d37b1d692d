/*
 * An exception that carries an error code, an error item and an internal code alongside its
 * message.
 */
package com.calnovo.baseapplication.common.data.webservice.configuration.exception

class GigyaException(val errorCode: Int, val errorItem: Int, val internalCode: String, message: String?) : Exception(message)
