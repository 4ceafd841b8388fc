/*
 * Generic response wrapper with a numeric code, an optional message and a payload of type T.
 */
package com.example.ad_lib.sdk.bean

import StringCipher.StringLookup

open class BaseResponseBean<T>(
    var code: Int = 0,
    var message: String? = null
) {
    /**
     * Not a constructor parameter, so it stays null until assigned after construction.
     */
    var data:T? = null

    /**
     * Appends code, message and data, each after a label from StringLookup, then a closing
     * parenthesis.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(StringLookup.decrypt("", "")).append(code)
        sb.append(StringLookup.decrypt("", "")).append(message)
        sb.append(StringLookup.decrypt("", "")).append(data).append(")")
        return sb.toString()
    }
}
