package com.easefun.polyvsdk.net.dns

/**
 * HttpDNS account of the SDK, and the key and enable flag that the video JSON hands down.
 */
object PLVAliHttpDnsStorage {
    val accountId: String = "YOUR_HTTPDNS_ACCOUNT_ID"

    var key: String = ""

    /**
     * null while the video JSON has not said (-1); else whether the server enables HttpDNS.
     */
    var serverEnableHttpDns: Boolean? = null
        private set

    fun setServerEnableHttpDns(httpDns: Int) {
        serverEnableHttpDns = if (httpDns == -1) null else httpDns == 1
    }
}
