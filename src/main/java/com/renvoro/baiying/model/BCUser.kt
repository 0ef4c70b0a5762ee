/*
 * Holds the signed-in user's state. Token, ids and status are read from and written to PrefsStore
 * on each access, while banned, muted and audit flags are exposed as LiveData. Status is a stored
 * number: isMuted treats 2 as muted and isBanned treats 3 as banned. Every LiveData update goes
 * through postValue, so observers see it later on the main thread. refreshMuted copies the stored
 * status into the muted LiveData.
 */
package com.renvoro.baiying.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.bridge.PrefsStore

object BCUser {
    const val KEY_TOKEN = "flutter.token"
    const val KEY_UUID = "flutter.uuid"
    const val KEY_NAME = "flutter.name"
    const val KEY_AVATAR = "flutter.avatar"
    const val KEY_PHONE = "flutter.phone"
    const val KEY_HIGHLIGHT = "flutter.highlight"
    const val KEY_STATUS = "flutter.status"
    const val KEY_FOLLOW_UP = "flutter.follow_up"
    const val KEY_CURRENT_SESSION_ID = "flutter.currentSessionId"

    private val _isUserBanned: MutableLiveData<Boolean> = MutableLiveData(false)
    private val _isUserMuted: MutableLiveData<Boolean> = MutableLiveData(false)
    private val _currentAuditStatus: MutableLiveData<Int> = MutableLiveData(0)

    val token: String
        get() {
            return PrefsStore.getString(KEY_TOKEN)
        }

    val uuid: String
        get() {
            return PrefsStore.getString(KEY_UUID)
        }

    val name: String
        get() {
            return PrefsStore.getString(KEY_NAME)
        }

    val currentSessionId: String?
        get() {
            return PrefsStore.getString(KEY_CURRENT_SESSION_ID)
        }

    fun setToken(token: String) {
        PrefsStore.putString(KEY_TOKEN, token)
    }

    fun getStatus(): Int =
        PrefsStore.getLong(KEY_STATUS).toInt()

    fun setStatus(status: Int) {
        PrefsStore.putLong(KEY_STATUS, status.toLong())
    }

    fun isBanned(): Boolean =
        getStatus() == 3

    fun hasToken(): Boolean {
        return token.isNotEmpty()
    }

    fun isMuted(): Boolean =
        getStatus() == 2

    fun getMutedLiveData(): LiveData<Boolean> = _isUserMuted

    fun getBannedLiveData(): LiveData<Boolean> = _isUserBanned

    fun getAuditStatusLiveData(): LiveData<Int> = _currentAuditStatus

    /**
     * Returns the value at once, while observers receive it only after the post is delivered.
     */
    fun refreshMuted(): Boolean {
        val muted = isMuted()
        _isUserMuted.postValue(muted)
        return muted
    }

    fun setBanned(value: Boolean) {
        _isUserBanned.postValue(value)
    }

    fun setMuted(value: Boolean) {
        _isUserMuted.postValue(value)
    }

    /**
     * Last value handed to postValue, used to avoid posting duplicates before delivery.
     */
    private var postedAuditStatus: Int? = null

    /**
     * If the LiveData holds 0, setAuditStatus(0) posts nothing and setAuditStatus(1) posts 1. A
     * second setAuditStatus(1) is then skipped, because postedAuditStatus is already 1.
     */
    fun setAuditStatus(auditStatus: Int) {
        // Compared with the last value posted, which the LiveData may not hold yet.
        if (auditStatus != (postedAuditStatus ?: _currentAuditStatus.value)) {
            postedAuditStatus = auditStatus
            _currentAuditStatus.postValue(auditStatus)
        }
    }
}
