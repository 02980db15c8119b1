/*
 * Implements React Native's Promise so tests can call module commands directly. Every reject
 * overload ends in reject(code, message), which keeps only the message. resolve keeps the value,
 * and both set settled, which the wait loop polls. The fields are volatile, so a settle on another
 * thread is seen.
 */
package com.tallelia

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap

/** What JavaScript gets from a promise: the value, or the rejection's message. */
class JsPromise : Promise {
    @Volatile var value: Any? = null
    @Volatile var error: String? = null
    @Volatile var settled = false

    override fun resolve(value: Any?) { this.value = value; settled = true }
    override fun reject(code: String?, message: String?) { error = message; settled = true }
    /**
     * The throwable's toString (its class name plus message) becomes the rejection text.
     */
    override fun reject(code: String?, throwable: Throwable?) = reject(code, throwable.toString())
    override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message)
    override fun reject(throwable: Throwable?) = reject(null, throwable)
    override fun reject(throwable: Throwable?, userInfo: WritableMap?) = reject(null, throwable)
    /**
     * With no message here, error stays null while settled still becomes true.
     */
    override fun reject(code: String?, userInfo: WritableMap) = reject(code, null as String?)
    override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, throwable)
    override fun reject(code: String?, message: String?, userInfo: WritableMap) = reject(code, message)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, message)
    override fun reject(message: String?) = reject(null, message)
}
