/*
 * Callback that reports a finished login; AuthenticationActivity treats it as success.
 */
package app.common.listener

interface LoginDoneListener {
    fun onLoginDone()
}
