/*
 * Defines an Error subclass that carries a numeric code and a message that is never null, together
 * with the table of code constants that callers compare against. The constants are grouped by
 * their leading digits. ActivityRewardHttp checks for a raw 500200, which is the value of
 * MOERROR_SERVER_RET_ERROR.
 */
package com.teldatia.shuduiab.irab

class ZRError(
        aCode: Int,
        aMessage: String?
) : Error() {

    val code: Int = aCode

    /**
     * A null aMessage becomes an empty string, so this override stays non-null even though
     * Throwable's message is nullable.
     */
    override val message: String = aMessage ?: ""

    override fun toString(): String {
        // For example, ZRError(100100, null) prints as "MOError: 100100|" with nothing after the
        // bar.
        return "MOError: $code|$message"
    }

    companion object {
        private const val serialVersionUID: Long = 1L
        const val MOERROR_OK = 0
        const val MOERROR_NETWORK_ERROR = 100100
        const val MOERROR_DATA_ERROR = 100101
        const val MOERROR_INTERNAL_ERROR = 100102
        const val MOERROR_ARGS_ERROR = 100103
        const val MOERROR_CLIENT_ERROR = 100104
        const val MOERROR_UI_RESP_ERROR = 100105
        const val MOERROR_NETWORK_NO_RESPONSE_ERROR = 100106
        // auth error
        const val MOERROR_USER_NO_LOGIN = 200100
        const val MOERROR_USER_RE_LOGIN = 200101
        const val MOERROR_AUTH_FAIL = 200102
        const val MOERROR_TOKEN_CANCELLED = 200103
        const val MOERROR_TOKEN_INVALID = 200104
        const val MOERROR_TOKEN_EXPIRED = 200105
        //    iap
        const val MOERROR_PRODUCT_INVALID = 300100
        const val MOERROR_REQUEST_PRODUCTS_FAIL = 300101
        const val MOERROR_IAP_IS_DISABLED = 300102
        const val MOERROR_PROCESSING_ptMENTS = 300103
        const val MOERROR_CREATE_ORDER_FAIL = 300104
        const val MOERROR_COMPLETE_ORDER_FAIL = 300105
        const val MOERROR_BILLING_CANCELLED = 300106
        const val MOERROR_BILLING_ERROR = 300107
        const val MOERROR_GOOGLE_IAB_DISCONNECTED = 300301
        const val MOERROR_GOOGLE_IAB_CANCELLED = 300302
        const val MOERROR_GOOGLE_IAB_ERROR = 300303
        const val MOERROR_E_INGAME_ERROR = 300403
        const val MOERROR_E_MEMBER_ERROR = 300404
        const val MOERROR_MOL_BILLING_ERROR = 300407
        const val MOERROR_SERVER_RET_ERROR = 500200
        //6开头的都是客户端内容
        const val MOERROR_GOOGLE_INVALID_IabHelper = 600200
    }
}
