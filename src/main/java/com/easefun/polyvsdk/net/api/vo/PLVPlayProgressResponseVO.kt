/*
 * Holds the cts value from a play progress response; it may be null.
 */
package com.easefun.polyvsdk.net.api.vo

data class PLVPlayProgressResponseVO(
    val cts: Long?
)
