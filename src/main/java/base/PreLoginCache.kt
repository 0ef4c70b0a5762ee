/*
 * Gives base code one call that drops JVerification's cached pre-login.
 */
package base

import cn.jiguang.verifysdk.api.JVerificationInterface

/**
 * JVerification's pre-login cache.
 */
object PreLoginCache {
    fun clear() = JVerificationInterface.clearPreLoginCache()
}
