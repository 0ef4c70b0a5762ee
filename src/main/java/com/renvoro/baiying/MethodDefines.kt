/*
 * Holds method-name strings as compile-time constants, so each caller refers to a name through one
 * shared definition instead of a repeated literal.
 */
package com.renvoro.baiying

object MethodDefines {
    const val GET_SCREEN_HEIGHT = "getScreenHeight"
    const val PANEL_STATUS_CHANGE = "panelStatusChange"
    const val INPUT_FOCUS_CHANGED = "inputFocusChanged"
    const val SET_BOTTOM_HEIGHT = "setBottomHeight"
    const val TOOLBAR_VISIBLE_CHANGED = "toolbarVisibleChanged"
    const val GENERATE_DONE = "generateDone"
    const val CLEAR_SENTENCE = "clearSentence"
    const val START_SYNTHESIS = "startSynthesis"
    const val CLOSE_DRAWER = "closeDrawer"
    const val RESUME_PLAY = "resumePlay"
    const val PAUSE_PLAY = "pausePlay"
    const val STOP_SYNTHESIS = "stopSynthesis"
    const val START_RECORD_AUDIO = "startRecordAudio"
    const val STOP_RECORD_AUDIO = "stopRecordAudio"
    const val IS_VALID_PRE_LOGIN_CACHE = "isValidPreLoginCache"
    const val GET_CACHE_DIR = "getCacheDir"
    const val SHOW_BUBBLE = "showBubble"
    const val CANCEL_SHARE = "cancelShare"
    const val START_SHARE = "startShare"
    const val SHOW_SHARE_IMAGE = "showShareImage"
    const val HIDE_SHARE_IMAGE = "hideShareImage"
    /**
     * The value is isWXInstalled, which differs from the constant's name, so match the other side
     * of a call by the value.
     */
    const val CHECK_WX_INSTALLED = "isWXInstalled"
    const val CHAT_STATUS = "chatStatus"
    /**
     * The value has the ForAndroid suffix that the constant name drops.
     */
    const val PICK_IMAGE_ANDROID = "pickImagesForAndroid"
    const val SHOW_NETWORK_ERROR = "showNetworkError"
    const val IS_HUAWEI = "isHuawei"
    const val TTS_PLAY = "ttsPlay"
    const val GET_APP_VERSION = "getAppVersion"
    const val CHECK_PERMISSION = "checkPermission"
    const val OPEN_SETTINGS = "openSettings"
    const val REQUEST_PERMISSION = "requestPermission"
    /**
     * PRE_LOGIN, LOGIN_AUTH and IS_VALID_PRE_LOGIN_CACHE each carry a separate name string, and
     * every one must match the receiver exactly.
     */
    const val PRE_LOGIN = "preLogin"
    const val LOGIN_AUTH = "loginAuth"
    const val CHECK_JVERIFY_INIT_SUCCESS = "checkJVerifyInitSuccess"
    const val INIT_JVERIFY = "initJVerify"
    const val CHECK_JVERIFY_ENABLE = "checkJVerifyEnable"
    const val GET_ENVIRONMENT = "getEnvironment"
    const val INIT_APP_SDK = "initAppSDK"
    const val SHOW_TOAST = "showToast"
    const val EXIT_APP = "exitApp"
    /**
     * The value is wechatAuth, although the constant is named WX_AUTH.
     */
    const val WX_AUTH = "wechatAuth"
    const val RUN_JS = "runJS"
    const val GET_DEVICE_ID = "getDeviceId"
    const val HIDE_ASR_PAGE = "hideAsrPage"
    const val SHOW_ASR_PAGE = "showAsrPage"
    const val REBUILD_WEBVIEW = "rebuildWebView"
    const val OPEN_URL = "openUrl"
    const val IS_NEW_SESSION = "isNewSession"
    /**
     * The value ends in ForAndroid, like PICK_IMAGE_ANDROID, while the constant name keeps only
     * the ANDROID part.
     */
    const val REQUEST_ASR_PERMISSION_ANDROID = "requestASRPermissionForAndroid"
    const val FINISH_TALKING = "finishTalking"
    const val TOGGLE_WAKE_LOCK = "toggleWakeLock"
    const val SHARE_TO_WX = "shareToWX"
}
