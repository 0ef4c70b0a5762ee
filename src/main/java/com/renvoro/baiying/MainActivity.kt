/*
 * Hosts the main chat screen: a WebView shows the chat page, Flutter fragments on the shared
 * FlutterBoost engine supply the bottom input bar, the side drawer and the speech page, and a
 * Lottie logo reflects chat status. One MethodChannel carries traffic both ways. Calls from Dart
 * drive page scripts, layout, sharing, permissions, speech recognition and speech playback, while
 * events from the WebView, touches, the JavaScript bridge and the speech clients go back to Dart.
 * The channel and the static instance are assigned in onCreate, so every handler and companion
 * accessor depends on that having run. On stop the current page URL and time are saved, and the
 * next logged-in start within an hour reopens that URL.
 */
package com.renvoro.baiying

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.PopupWindow

import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.drawerlayout.widget.DrawerLayout.DrawerListener

import com.airbnb.lottie.LottieAnimationView
import app.bridge.ActivityStack
import app.view.binding.GuideHistoryBinding
import app.view.binding.GuideNewSessionBinding
import com.airbnb.lottie.LottieDrawable
import com.renvoro.baiying.activity.BCBaseActivity
import com.renvoro.baiying.common.initializer.Initializers
import com.renvoro.baiying.containers.FlutterBoostView
import com.renvoro.baiying.containers.InterceptTouchFrameLayout
import com.renvoro.baiying.databinding.ActivityMainBinding
import com.renvoro.baiying.fragment.BottomFragment
import com.renvoro.baiying.fragment.DrawerFragment
import com.renvoro.baiying.speech.ASRClient
import com.renvoro.baiying.speech.TTSClient
import com.renvoro.baiying.utils.BCActivityManager
import com.renvoro.baiying.utils.DeviceUtil
import app.log.Logger.d as devlog
import app.bridge.FileUriResolver
import com.renvoro.baiying.utils.LoginUtils
import com.renvoro.baiying.utils.ScreenUtils
import com.renvoro.baiying.utils.SharedPreferencesUtils
import com.renvoro.baiying.utils.dpToPx
import com.renvoro.baiying.utils.pxToDp
import com.renvoro.baiying.utils.ViewUtils
import com.renvoro.baiying.utils.showToast
import com.renvoro.baiying.wxapi.WXEntryActivity
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import java.io.File

import app.permission.AppPermission
import app.permission.PermissionStatus
import app.permission.PermissionUtil

/**
 * Acts as the FlutterBoost container callback, the speech recognition listener and the speech
 * playback callback at once, so the events of all three end up as channel calls to Dart.
 */
class MainActivity : BCBaseActivity(), FlutterBoostView.Callback, ASRClient.OnAsrListener,
    TTSClient.PlaybackCallback {

    companion object {
        const val TAG_WEBVIEW = "bc_webview"
        const val TAG_JS_MESSAGE = "js_message"
        /**
         * Request code that ties the gallery pick started in openGalleryForMultipleImages to its
         * result in onActivityResult.
         */
        private const val REQUEST_CODE_ACTION_PICK = 100
        /**
         * Request code for permissions asked for by Dart through "requestPermission";
         * onRequestPermissionsResult answers the stored channel result when it sees this code.
         */
        private const val REQUEST_CODE_REQUEST_PERMISSION = 101
        const val JIGUANG = "jverify"
        const val SPEECH_FL = "speech_fl"
        /**
         * Request code handled in onRequestPermissionsResult; that branch only logs the first
         * permission in the result that was not granted.
         */
        const val CODE_PERMISSION_RECORD_AUDIO = 999

        const val METHOD_CALL = "methodCall"
         /**
          * Static, so it is shared by every MainActivity instance and is replaced each time
          * setCallHandler runs; all the native-to-Dart calls in this class go through it.
          */
         lateinit var chatChannel: MethodChannel

        /** The home page created last: JS bridge and handler events reach Dart through it. */
        private lateinit var instance: MainActivity
        fun getInstance() = instance

        /**
         * Starts this activity with the given data URI and a "fromPush" boolean extra.
         */
        fun launch(activity: Activity, data: Uri?, fromPush: Boolean) = activity.startActivity(
            Intent(activity, MainActivity::class.java).setData(data).putExtra("fromPush", fromPush))
    }

    private lateinit var binding: ActivityMainBinding
    lateinit var bottomFragment: BottomFragment

    /**
     * Last input focus state reported by Dart, combined with the toolbar state to decide whether
     * the bottom container intercepts touches.
     */
    private var inputHasFocus = false
    /**
     * Top padding of the bottom Flutter area in pixels, set by setBottomHeight; it is the y offset
     * for the input bar snapshot and the touch intercept line of the bottom container.
     */
    private var containerTopPadding = 0

    /**
     * Channel result from a pending "requestPermission" call, kept until the system delivers the
     * permission outcome and then cleared.
     */
    private var permissionPendingResult: MethodChannel.Result? = null
    lateinit var bottomContainer: InterceptTouchFrameLayout

    /**
     * Non-null only while a drawer fragment is attached: openDrawer creates it and the drawer
     * close listener removes it and sets it back to null.
     */
    private var drawerFragment: DrawerFragment? = null
    lateinit var chatLogoLottieView: LottieAnimationView
    lateinit var webView: WebView
    /**
     * Set when a host lookup or timeout error arrives during a load, so onPageFinished leaves the
     * network error overlay showing; each new page start clears it.
     */
    private var receivedErrorWhileLoading = false
    /**
     * Read once when the activity is constructed; initWebView sends it to the page as the session
     * cookie value.
     */
    private val token = SharedPreferencesUtils.getString("flutter.token")
    /**
     * Last recognised text sent to Dart; onAsrResult uses it to drop repeated partial results, and
     * it is reset whenever recording starts, finishes or stops.
     */
    private var lastTextResult = ""

    /**
     * Both speech clients are created on first use; the NONE mode does no locking, so they must
     * only be touched from the main thread, as the channel handler and lifecycle methods are.
     */
    private val mAsrClient by lazy(LazyThreadSafetyMode.NONE) { ASRClient(this, this) }
    private val mTtsClient by lazy(LazyThreadSafetyMode.NONE) { TTSClient(this, this) }
    /**
     * True while the speech page is open; dispatchTouchEvent forwards finger moves and lifts to
     * Dart only in this state.
     */
    private var isRecording = false
    /**
     * Page the WebView opens at start: the base URL, or a session URL restored in onCreate.
     */
    private lateinit var url: String
    /**
     * Logo state now playing; showChatLogoLottie compares against it to skip restarting the same
     * animation. It starts as NORMAL, so the first WELCOME request always plays.
     */
    private var currentLottieType: ChatLogoLottieType = ChatLogoLottieType.NORMAL
    private var isToolbarVisible = false


    /**
     * PlayOnce runs a segment a single time and may chain an end callback; Loop repeats it without
     * end.
     */
    enum class LottieLoopMode {
        PlayOnce,
        Loop
    }

    /**
     * Sets the static instance and the start URL before the layout exists, then builds the
     * WebView, the channel, the logo and the bottom Flutter fragment. setCallHandler must run
     * before any listener that invokes chatChannel fires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.push(this)
        instance = this
        Initializers.mainActivityCreate(this)

        url = ApiHostConfig.getBaseUrl()

        // Restoring a session needs both a login and a recent enough leave timestamp; both values
        // are written by saveWebViewUrl in onStop.
        if (LoginUtils.isLogin) {
            val lastTime =
                SharedPreferencesUtils.getLong("flutter.recentlyLeaveAppTimeStamp", 0L)
            val currentTime = System.currentTimeMillis()
            // 1 hour
            val validDuration = 60 * 60 * 1000
            // The saved session URL is restored only if the app was left at most one hour ago
            // (3,600,000 ms). With the default timestamp of 0, the check always fails and the app
            // starts at the base URL. Example: leaving 40 minutes ago gives 2,400,000, which is
            // within the window.
            if (currentTime - lastTime <= validDuration) {
                val recentlySessionUrl =
                    SharedPreferencesUtils.getString("flutter.recentlySessionUrl", "")
                // An empty saved URL leaves the base URL in place.
                if (recentlySessionUrl.isNotEmpty()) {
                    url = recentlySessionUrl
                }
            }
        }


        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        webView = binding.webView
        bottomContainer = binding.flBottomContainer

        // Sets cookies, settings and the page client, then starts loading the start URL.
        initWebView()
        setCallHandler()
        chatLogoLottieView = binding.chatLogo
        // The logo view is assigned just before, because playAnimation works on
        // chatLogoLottieView.
        showChatLogoLottie(ChatLogoLottieType.WELCOME)

        // Locked closed, the drawer cannot be opened by a swipe; openDrawer opens it in code,
        // which the lock mode still allows.
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START)
        bottomFragment = createFlutterFragment("mainContainer", BottomFragment::class.java)

        bottomFragment.setOnBottomFragmentListener(object : BottomFragment.OnBottomFragmentListener {
            override fun onBottomFragmentShow() {
                // While the drawer is open the snapshot of the input bar stays up; it is hidden
                // only when the bottom fragment shows with the drawer closed.
                if(!isDrawerOpen()){
                    hideCapturedImage()
                }

            }

            override fun onBottomFragmentHide() {
            }
        })

        addFlutterFragment(bottomFragment, R.id.fl_bottom_container)


        binding.buttonDrawer.setOnClickListener {
            // Both title bar buttons work only for a logged-in user; otherwise Dart is told via
            // "waitingForLogin".
            if(!LoginUtils.checkAndLogin(this)) {
                clickWithoutLogin()
            } else {
                openDrawer()
            }
        }

        binding.buttonNewSession.setOnClickListener {
            if(!LoginUtils.checkAndLogin(this)) {
                clickWithoutLogin()
            } else {
                chatChannel.invokeMethod("onTapNewSession", "")
            }
        }

        binding.cancelShare.setOnClickListener {
            // Dart is told to cancel sharing only while no share preview image is showing.
            if(binding.shareImageContainer.visibility == View.GONE)
                chatChannel.invokeMethod("cancelShare", "")
        }

        binding.networkError.reloadButton.setOnClickListener {
            reloadWebView()
        }

        addDrawerListener()
        addNetworkChangeListener()

        // Posted so it runs after onCreate returns and the first layout is queued; every other
        // activity known to BCActivityManager is then finished.
        binding.root.post {
            BCActivityManager.finishAllExceptCurrent(this)
        }
    }

    /**
     * Chooses the logo animation for a chat state. If the app-wide network LiveData holds false,
     * the request becomes DISCONNECTED; a null value counts as online. Example: asking for TYPING
     * while offline plays DISCONNECTED, and a second request while still offline returns early
     * since that type is already current.
     */
    private fun showChatLogoLottie(chatLogoLottieType: ChatLogoLottieType){
        val ctx = (this.application as BCApplication)
        val networkAvailable = ctx.networkLiveData.value
        val targetLottieType = if (networkAvailable == false) ChatLogoLottieType.DISCONNECTED else chatLogoLottieType

        if(currentLottieType == targetLottieType){
            return
        }
        currentLottieType = targetLottieType
        // Each state maps to a frame range of one composition. Entry states play an intro once and
        // then chain: WELCOME and DONE fall back to NORMAL, while DISCONNECTED, RECORDING and
        // GENERATING move to a looping tail range. PROBLEM only logs and leaves the current
        // animation running.
        when (targetLottieType) {
            ChatLogoLottieType.WELCOME -> playAnimation(1, 72, LottieLoopMode.PlayOnce) {
                showChatLogoLottie(ChatLogoLottieType.NORMAL)
            }
            ChatLogoLottieType.NORMAL -> playAnimation(73, 144, LottieLoopMode.Loop)
            ChatLogoLottieType.TYPING -> playAnimation(145, 216, LottieLoopMode.Loop)
            ChatLogoLottieType.DONE -> playAnimation(217, 288, LottieLoopMode.PlayOnce) {
                showChatLogoLottie(ChatLogoLottieType.NORMAL)
            }
            ChatLogoLottieType.PROBLEM -> devlog("showChatLogoLottie", "ChatLogoLottieType.PROBLEM")
            ChatLogoLottieType.DISCONNECTED -> playAnimation(361, 413, LottieLoopMode.PlayOnce) {
                playAnimation(414, 414, LottieLoopMode.Loop)
            }
            ChatLogoLottieType.RECORDING -> playAnimation(433, 459, LottieLoopMode.PlayOnce) {
                playAnimation(460, 480, LottieLoopMode.Loop)
            }
            ChatLogoLottieType.GENERATING -> playAnimation(505, 531, LottieLoopMode.PlayOnce) {
                playAnimation(532, 576, LottieLoopMode.Loop)
            }
        }
    }

    /**
     * Limits the logo to one frame segment, sets the repeat count and starts it. Old animator
     * listeners are removed first, so the end callback of an earlier segment cannot fire and
     * override this one.
     */
    fun playAnimation(fromFrame: Int, toFrame: Int, loopMode: LottieLoopMode, onEnd: (() -> Unit)? = null) {
        chatLogoLottieView.setMinAndMaxFrame(fromFrame, toFrame)
        chatLogoLottieView.repeatCount = when (loopMode) {
            LottieLoopMode.PlayOnce -> 0
            LottieLoopMode.Loop -> LottieDrawable.INFINITE
        }

        chatLogoLottieView.removeAllAnimatorListeners()

        // A looping segment never reaches its end, so onEnd is attached only for PlayOnce.
        if (loopMode != LottieLoopMode.Loop && onEnd != null) {
            chatLogoLottieView.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onEnd()
                }
            })
        }

        chatLogoLottieView.playAnimation()
    }


    private fun reloadWebView(){
        webView.reload()
    }

    private fun clickWithoutLogin(){
        chatChannel.invokeMethod("waitingForLogin", "")
    }

    private fun isDrawerOpen(): Boolean{
        return binding.drawerLayout.isDrawerOpen(binding.flDrawerContainer)
    }

    /**
     * Logs the drawer's movement, and on close removes the drawer Flutter fragment, resumes the
     * bottom fragment and sends "onDrawerClosed" to Dart, so the drawer is rebuilt on each open.
     */
    private fun addDrawerListener(){
        binding.drawerLayout.addDrawerListener(object : DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                devlog("drawer", "onDrawerSlide")
            }

            override fun onDrawerOpened(drawerView: View) {
                devlog("drawer", "onDrawerOpened")
            }

            override fun onDrawerClosed(drawerView: View) {
                devlog("drawer", "onDrawerClosed")
                removeFlutterFragment(drawerFragment!!)
                drawerFragment = null

                bottomFragment.onResume()
                chatChannel.invokeMethod("onDrawerClosed", "")
            }

            override fun onDrawerStateChanged(newState: Int) {
                devlog("drawer", "onDrawerStateChanged")
            }
        })
    }

    /**
     * Bound to this activity's lifecycle: regaining the network reloads the page, and losing it
     * shows the error overlay and the disconnected logo.
     */
    private fun addNetworkChangeListener(){
        val ctx = (this.application as BCApplication)
        ctx.networkLiveData.observe(this) { isAvailable ->
            if(isAvailable) {
                reloadWebView()
            } else {
                showNetworkError(true)
            }
        }
    }

    /**
     * Stores the current page URL and the leave time for onCreate to restore; nothing is saved
     * when logged out or when the WebView has no URL.
     */
    private fun saveWebViewUrl(){
        if(!LoginUtils.isLogin)
            return

        val curUrl = webView.url
        if(curUrl != null && curUrl.isNotEmpty()) {
            // save url to local storage
            SharedPreferencesUtils.putString("flutter.recentlySessionUrl", curUrl)
            SharedPreferencesUtils.putLong("flutter.recentlyLeaveAppTimeStamp", System.currentTimeMillis())
        }

    }

    private fun showBottomCopyImage(){
        binding.captureImage.visibility = View.VISIBLE
    }

    /**
     * Snapshots the on-screen pixels of the bottom Flutter container into captureImage, starting
     * at the top padding and covering its height plus bottom margin. The result arrives
     * asynchronously; failures are only logged, and the lambda returns null as the fallback value
     * that exceptionally needs.
     */
    private fun captureBottomInputView(){
        // copy the pixels of flBottomContainer into captureImage
        val bakHeight = binding.flBottomContainer.height + ((binding.flBottomContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        ViewUtils.copyPixel(binding.flBottomContainer, window, 0, containerTopPadding, binding.flBottomContainer.width, bakHeight).thenAccept {
            binding.captureImage.setImageBitmap(it)
        }.exceptionally { throwable ->
            devlog("copyPixel", "error: $throwable")
            null
        }
    }

    /**
     * The 200 ms delay leaves the snapshot on screen briefly, covering the bottom area while its
     * Flutter fragment comes back.
     */
    private fun hideCapturedImage() {
        binding.root.postDelayed({
            binding.captureImage.visibility = View.GONE
        }, 200)
    }

    /**
     * Shows the input bar snapshot, then creates and attaches the drawer fragment if none is
     * attached. If one is still present, the bottom fragment is paused and the drawer fragment
     * resumed instead. Dart is told before the drawer animates open.
     */
    private fun openDrawer(){
        showBottomCopyImage()
        if(drawerFragment == null) {
            drawerFragment = createFlutterFragment("drawerContainer", DrawerFragment::class.java)
            addFlutterFragment(drawerFragment!!, R.id.fl_drawer_container)
        } else {
            bottomFragment.onPause()
            drawerFragment?.onResume()
        }

        chatChannel.invokeMethod("onDrawerOpened", "")

        binding.drawerLayout.openDrawer(binding.flDrawerContainer)
    }


    /**
     * Back closes an open drawer; otherwise the task goes to the background instead of the
     * activity finishing.
     */
    override fun onBackPressed() {
        if(isDrawerOpen()){
            closeDrawer()
        } else {
            this.moveTaskToBack(true)
        }
    }


    /**
     * Tells Dart the home page became visible.
     */
    override fun onStart() {
        super.onStart()

        chatChannel.invokeMethod("onMainStart", "")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Tells Dart the page stopped, then saves the session URL for a possible restore on the next
     * start.
     */
    override fun onStop() {
        super.onStop()

        chatChannel.invokeMethod("onMainStop", "")
        saveWebViewUrl()
    }

    private fun closeDrawer(){
        binding.drawerLayout.closeDrawer(binding.flDrawerContainer)
    }

    /**
     * First of two chained guide bubbles: it anchors below the new-session button, 3 dp down, and
     * its dismissal opens the history bubble.
     */
    private fun showSessionBubble(){
        val popBinding = GuideNewSessionBinding.inflate(layoutInflater)
        val popupWindow = PopupWindow(popBinding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popBinding.btnOk.setOnClickListener {
            popupWindow.dismiss()
        }

        popupWindow.setOnDismissListener{
            showHistoryBubble()
        }

        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        popupWindow.showAsDropDown(binding.buttonNewSession, 0, dpToPx(this, 3f))
    }


    /**
     * Second guide bubble, anchored under the drawer button, 10 dp left and 3 dp down; nothing
     * follows when it is dismissed.
     */
    private fun showHistoryBubble(){
        val popBinding = GuideHistoryBinding.inflate(layoutInflater)
        val popupWindow = PopupWindow(popBinding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popBinding.btnOk.setOnClickListener {
            popupWindow.dismiss()
        }

        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(binding.buttonDrawer, -dpToPx(this, 10f), dpToPx(this, 3f))
    }

    /**
     * Shows the share preview for an image file decoded as RGB_565, which uses two bytes per pixel
     * and has no alpha. Its bottom margin equals the bottom container's height plus margin, so the
     * preview sits above the input area. Example: 300 px height with a -60 px margin gives 240 px.
     */
    private fun showShareImage(imgPath: String){
        binding.shareImageContainer.visibility = View.VISIBLE
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565

        val bitmap = BitmapFactory.decodeFile(imgPath, options)

        val bottomContainerHeight = bottomContainer.height +
                ((bottomContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)

        val shareLp = binding.shareImageContainer.layoutParams as ViewGroup.MarginLayoutParams
        shareLp.bottomMargin = bottomContainerHeight
        binding.shareImageContainer.layoutParams = shareLp
        binding.sharImage.setImageBitmap(bitmap)
    }


     /**
      * The shared FlutterBoost engine; all Flutter fragments here use cached-engine builders, and
      * activity results are forwarded to its plugins.
      */
     val engine: FlutterEngine
        get() = FlutterBoost.instance().engine

    /**
     * Sets the session cookie and the settings of the chat WebView, adds the page client and the
     * JavaScript bridge, then loads the start URL.
     */
    private fun initWebView(){
        CookieManager.getInstance().apply {
            // Existing cookies are cleared before the session token cookie is set for the start
            // URL.
            removeAllCookies {}
            setAcceptCookie(true)
            setCookie(url, "next-auth.session-token=${token}",
                { value -> devlog("setCookie", "onReceiveValue: $value") })
        }


        // The app version name is appended to the user agent string so the page can tell which app
        // version it runs in.
        val packageInfo: PackageInfo =
            packageManager.getPackageInfo(applicationContext.packageName, 0)
        val versionName = packageInfo.versionName
        webView.settings.let { settings ->
            settings.userAgentString = settings.userAgentString + " _bc_app_version: $versionName"
            settings.domStorageEnabled = true
            //允许加载本地 html 文件
            settings.allowFileAccess = true
            settings.javaScriptEnabled = true
            settings.setSupportZoom(false)
        }

        // A finger down on the page asks Dart to close its panel after 150 ms. Returning false
        // lets the WebView still handle the touch, so scrolling and taps keep working.
        webView.setOnTouchListener { v, motionEvent->
            if(motionEvent != null &&motionEvent.action == MotionEvent.ACTION_DOWN) {
                binding.root.postDelayed({ chatChannel.invokeMethod("closePanel", "")}, 150)
            }
             false
        }

        WebView.setWebContentsDebuggingEnabled(false)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                devlog(TAG_WEBVIEW, "onPageStarted: $url")
                super.onPageStarted(view, url, favicon)
                // A new load clears the error flag, so only errors from this load decide whether
                // onPageFinished hides the overlay.
                receivedErrorWhileLoading = false
                chatChannel.invokeMethod("onPageStarted", "")
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                devlog(TAG_WEBVIEW, "shouldOverrideUrlLoading: ${request?.url}")
                return super.shouldOverrideUrlLoading(view, request)
            }

            // Hides the loading overlay and switches the WebView to a hardware layer once a page
            // has finished; it starts on a software layer. The error overlay is hidden only if no
            // network error arrived during this load.
            override fun onPageFinished(view: WebView?, url: String?) {
                devlog(TAG_WEBVIEW, "onPageFinished: $url")
                super.onPageFinished(view, url)
                //hide loading content
                stopLottieLoading()
                if(webView.layerType != View.LAYER_TYPE_HARDWARE){
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                }
                if (!receivedErrorWhileLoading)
                    showNetworkError(false)
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                devlog(TAG_WEBVIEW, "onReceivedError: code=${error.errorCode}, desc=${error.description}")
                super.onReceivedError(view, request, error)
                // Only host lookup and timeout errors count as a network failure here; other error
                // codes are logged and leave the page as it is.
                when(error.errorCode) {
                    WebViewClient.ERROR_HOST_LOOKUP,
                    WebViewClient.ERROR_TIMEOUT -> {
                        receivedErrorWhileLoading = true
                        stopLottieLoading()
                        showNetworkError(true)
                    }
                }
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                devlog(TAG_WEBVIEW, "onReceivedHttpError: code=${errorResponse.statusCode}, desc=${errorResponse.reasonPhrase}")
                super.onReceivedHttpError(view, request, errorResponse)
            }

        }

        // Page scripts reach the bridge as the object named "Rhino"; its postMessage forwards each
        // string to Dart.
        webView.addJavascriptInterface(JsInterface(), "Rhino")
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webView.loadUrl(url)

    }

    /**
     * While the speech page is open, finger moves and lifts are sent to Dart in dp as raw screen
     * coordinates, so Dart can track a drag over the recording control. The event is always passed
     * on to normal dispatch too.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        devlog("touchasr", "dispatch touch event name = ${ev?.action}, location = ${ev?.x}, ${ev?.y}")
        if(isRecording) {
            if (ev != null && ev.action == MotionEvent.ACTION_MOVE) {
                chatChannel.invokeMethod(
                    "onTouchEvent", mapOf(
                        "action" to "action_move",
                        "x" to pxToDp(this, ev.rawX),
                        "y" to pxToDp(this, ev.rawY)
                    )
                )
            } else if (ev != null && ev.action == MotionEvent.ACTION_UP) {
                chatChannel.invokeMethod(
                    "onTouchEvent", mapOf(
                        "action" to "action_up",
                        "x" to pxToDp(this, ev.rawX),
                        "y" to pxToDp(this, ev.rawY)
                    )
                )
            }
            devlog("touchasr", "dispatch touch event name = ${ev?.action}, location = ${ev?.x}, ${ev?.y}")
        }

        return super.dispatchTouchEvent(ev)
    }


    /**
     * Hides the loading overlay, then takes the input bar snapshot 100 ms later, so the snapshot
     * exists before the drawer first needs it.
     */
    private fun stopLottieLoading() {
        if (binding.lottieLoading.isAnimating) {
            binding.lottieLoading.cancelAnimation()
        }
        binding.flLoadingContainer.visibility = View.GONE
        binding.root.postDelayed({
            captureBottomInputView()
        }, 100)

    }

    /**
     * Shows or hides the reload overlay and sets the logo to match. Hiding it requests NORMAL,
     * which still turns into DISCONNECTED while the network LiveData holds false.
     */
    private fun showNetworkError(visible: Boolean) {
        binding.networkError.root.visibility = if (visible) View.VISIBLE else View.GONE
        if(visible){
            showChatLogoLottie(ChatLogoLottieType.DISCONNECTED)
        } else {
            showChatLogoLottie(ChatLogoLottieType.NORMAL)
        }
    }

    private fun createFlutterBoostView(url: String): FlutterBoostView {
        val urlParams: MutableMap<String, Any> = HashMap()
        urlParams["url"] = url

        return FlutterBoostView.withCachedEngine()
            .transparencyMode(TransparencyMode.transparent)
            .renderMode(RenderMode.texture)
            .url(url)
            .urlParams(urlParams)
            .build(/* context = */ this, /* callback = */ this)
    }

    override fun finishContainer(result: MutableMap<String, Any>?) {

    }

    override fun onFlutterUiDisplayed() {
    }

    override fun onFlutterUiNoLongerDisplayed() {
    }


    /**
     * Lets the user pick several images from the gallery; the selection comes back in
     * onActivityResult.
     */
    private fun openGalleryForMultipleImages() {
        val intent = Intent(Intent.ACTION_PICK).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        startActivityForResult(intent, REQUEST_CODE_ACTION_PICK)
    }

    fun getPathFromUri(context: Context, uri: Uri): String? = FileUriResolver.getFilePath(context, uri)

    /**
     * Results are passed to the Flutter engine so its plugins see them too. A gallery pick becomes
     * a list of file paths, taken from clip data when there are several items, or from the single
     * data URI otherwise. Unresolved paths remain as null entries, and an empty list is not sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        engine.activityControlSurface.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_ACTION_PICK && resultCode == RESULT_OK && null != data) {
            val pathResults = ArrayList<String?>()

            // List allowing user to select multiple images.
            val clipData = data.clipData
            if (null != clipData) {
                for (i in 0 until clipData.itemCount) {
                    val item = clipData.getItemAt(i)
                    val path = getPathFromUri(this, item.uri)
                    pathResults.add(path)
                }
            } else {
                data.data?.let { pathResults.add(getPathFromUri(this, it)) }
            }

            if (pathResults.size > 0) {
                chatChannel.invokeMethod("imagesInfoListForAndroid", pathResults)
            }
        }
    }


    /**
     * Builds a transparent, surface-rendered Flutter fragment of the given class on the cached
     * engine, opening the route named by url.
     */
    private fun <T : FlutterBoostFragment> createFlutterFragment(url: String, clazz: Class<T>): T {
        val fragment = FlutterBoostFragment.CachedEngineFragmentBuilder(clazz)
            .url(url)
            .renderMode(RenderMode.surface)
            .transparencyMode(TransparencyMode.transparent)
            .build<T>()

        return fragment!!
    }


    /**
     * These helpers commit without waiting, so the fragment change takes effect on a later pass of
     * the main thread, not inside the call.
     */
    private fun removeFlutterFragment(fragment: FlutterFragment){
        supportFragmentManager.beginTransaction()
            .remove(fragment)
            .commit()
    }

    private fun addFlutterFragment(fragment: FlutterFragment, container: Int){
        supportFragmentManager.beginTransaction()
            .add(container, fragment)
            .commit()
    }

    private fun replaceFlutterFragment(fragment: FlutterFragment, container: Int){
        supportFragmentManager.beginTransaction()
            .replace(container, fragment)
            .commit()
    }

    private fun showFragment(fragment: FlutterFragment){
        supportFragmentManager.beginTransaction()
            .show(fragment)
            .commit()
    }

    private fun hideFragment(fragment: FlutterFragment){
        supportFragmentManager.beginTransaction()
            .hide(fragment)
            .commit()
    }

    private var asrFragment: FlutterBoostFragment? = null

    /**
     * Posted so the scroll happens after pending layout, such as the padding change from
     * setBottomHeight; the very large y asks for the bottom of the page.
     */
    private fun scrollToBottom(){
        binding.root.post {
            webView.view.scrollTo(webView.webScrollX, Int.MAX_VALUE)
        }
    }


    /**
     * Creates the chat channel on the FlutterBoost engine and routes each Dart call to the
     * WebView, layout, sharing, permission, speech or UI code. Names not listed here get
     * notImplemented.
     */
    private fun setCallHandler(){
        chatChannel = MethodChannel(FlutterBoost.instance().engine.dartExecutor.binaryMessenger, "baiying.baichuan.dev/chat")

        chatChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "runJS" -> {
                    val text = call.arguments<String>() ?: return@setMethodCallHandler
                    webView.evaluateJavascript(text) { value -> devlog("webView", "runJS: $value") }
                }
                "getCacheDir" -> {
                    DevLog.i(METHOD_CALL, "get cache dir")
                    result.success(File(applicationContext.cacheDir, "wx_share").absolutePath)
                }
                "shareToWX" -> {
                    DevLog.i(METHOD_CALL, "share to wx, ${call.arguments}")
                    // Sharing takes a map with shareType, contentType and either url or imagePath;
                    // only the "url" and "image" content types are handled, and others get an
                    // error result.
                    val data = call.arguments as? Map<String, Any> ?: return@setMethodCallHandler
                    val shareType = data["shareType"] as String
                    val contentType = data["contentType"] as String
                    if(contentType=="url"){
                        val url = data["url"] as? String ?: return@setMethodCallHandler
                        shareHtml(url, shareType)

                    } else if(contentType=="image"){
                        val path = data["imagePath"] as? String ?: return@setMethodCallHandler
                        shareImage(path, shareType)
                    } else {
                        result.error("1", "content type not supported", null)
                    }

                }

                "setBottomHeight" -> {
                    val data = call.arguments as? Map<String, Any> ?: return@setMethodCallHandler
                    setBottomHeight(data)
                }


                "showNetworkError" -> {
                    DevLog.i(METHOD_CALL, "showNetworkError")
                    showNetworkError(true)
                }

                "rebuildWebView" -> {
                    reloadWebView()
                }

                "showBubble" -> {
                    showSessionBubble()
                }

                "isNewSession" -> {
                    // True only when the current URL exactly equals the base URL.
                    result.success(TextUtils.equals(webView.url, ApiHostConfig.getBaseUrl()))
                }

                "pickImagesForAndroid" -> {
                    DevLog.i(METHOD_CALL, "pick images")
                    openGalleryForMultipleImages()
                }

                "closeDrawer" -> {
                    closeDrawer()
                }

                "checkPermission" -> {
                    val permissionId = call.arguments as? String ?: ""
                    val permission = AppPermission.from(permissionId) ?: return@setMethodCallHandler result.error("1", "permission not supported", null)
                    // Replies with the status of one supported permission, as a string; an unknown
                    // id gets an error reply.
                    result.success(PermissionUtil.checkPermission(this, permission).toString())
                }
                "requestPermission" -> {
                    val permissionId = call.arguments as? String ?: ""
                    val permission = AppPermission.from(permissionId) ?: return@setMethodCallHandler result.error("1", "permission not supported", null)
                    // The reply is delayed: the result is kept and answered in
                    // onRequestPermissionsResult.
                    permissionPendingResult = result
                    PermissionUtil.requestPermission(this, permission, REQUEST_CODE_REQUEST_PERMISSION)
                }

                "openSettings" -> {
                }

                "requestASRPermissionForAndroid" -> {
                    DevLog.i(METHOD_CALL, "request android permission")
                    mAsrClient.requestPermission()
                }

                "startRecordAudio" -> {
                    DevLog.i(METHOD_CALL, "start speech")
                    mAsrClient.startEngine()
                    lastTextResult = ""
                }
                "finishTalking" -> {
                    DevLog.i(METHOD_CALL, "finish talking")
                    mAsrClient.finishTalking()
                    lastTextResult = ""
                }
                "stopRecordAudio" -> {
                    DevLog.i(METHOD_CALL, "stop speech")
                    mAsrClient.stopSpeech()
                    lastTextResult = ""
                }

                "ttsPlay" -> {
                    val data = call.arguments as? List<String> ?: return@setMethodCallHandler
                    mTtsClient.ttsPlay(data)
                    DevLog.i(METHOD_CALL, "add tts text : $data")
                }

                "stopSynthesis" -> {
                    DevLog.i(METHOD_CALL, "stop synthesis engine")
                    mTtsClient.stopEngine()
                }

                "pausePlay" -> {
                    DevLog.i(METHOD_CALL, "pause synthesis")
                    mTtsClient.pausePlayback()
                }
                "resumePlay" -> {
                    DevLog.i(METHOD_CALL, "resume synthesis")
                    mTtsClient.resumePlayback()
                }

                "hideAsrPage" -> {
                    // Closing the speech page removes its fragment, stops the touch forwarding and
                    // resumes the bottom fragment.
                    binding.flAsrContainer.visibility = View.INVISIBLE
                    if(asrFragment != null) {
                        removeFlutterFragment(asrFragment!!)
                    }
                    isRecording = false

                    bottomFragment.onResume()
                }

                "showAsrPage" -> {
                    isRecording = true
                    binding.flAsrContainer.visibility = View.VISIBLE
                    // Each open builds a new speech fragment and replaces whatever the ASR
                    // container held before.
                    asrFragment = createFlutterFragment("asr", FlutterBoostFragment::class.java)
                    replaceFlutterFragment(asrFragment!!, R.id.fl_asr_container)
                }

                "toolbarVisibleChanged" -> {
                    val visible = call.arguments as? Boolean
                    // This sets interception from toolbar visibility alone, while
                    // "inputFocusChanged" also requires focus, so the later of the two calls
                    // decides the state.
                    isToolbarVisible = visible == true
                    // intercept touch events only while the toolbar is hidden
                    bottomContainer.setShouldIntercept(!isToolbarVisible)
                }

                "inputFocusChanged" -> {
                    val hasFocus = call.arguments as? Boolean
                    inputHasFocus = hasFocus == true
                    if(inputHasFocus){
                        scrollToBottom()
                    }
                    // when input has focus, but toolbar is gone, we need to intercept touch event
                    bottomContainer.setShouldIntercept(inputHasFocus && !isToolbarVisible)
                }

                "hideShareImage" -> {
                    binding.shareImageContainer.visibility = View.GONE
                }

                "showShareImage" -> {

                    val path = call.arguments<String>() ?: return@setMethodCallHandler
                    showShareImage(path)
                }

                "startShare" -> {
                    // Sharing mode swaps the normal title bar for the share title bar;
                    // "cancelShare" swaps them back and clears the preview.
                    binding.shareTitleBar.visibility = View.VISIBLE
                    binding.normTitleBar.visibility = View.GONE

                }

                "cancelShare" -> {
                    binding.shareImageContainer.visibility = View.GONE
                    binding.sharImage.setImageDrawable(null)
                    binding.shareTitleBar.visibility = View.GONE
                    binding.normTitleBar.visibility = View.VISIBLE
                }

                "exitApp" -> {
                    DevLog.i(METHOD_CALL, "exit app")
                    exitApp()
                }

                "panelStatusChange" -> {
                    val foldPanel = call.arguments<Boolean>()
                    if(foldPanel == true) {
                        scrollToBottom()
                    }
                }
                "isHuawei" -> {
                    result.success(DeviceUtil.isHuawei())
                }
                "getScreenHeight" -> {
                    // Screen height is returned in dp to match the units Dart uses.
                    result.success(pxToDp(this, ScreenUtils.screenHeight.toFloat()))
                }

                "toggleWakeLock" -> {
                    // Keeps the screen on while enabled; false or a missing argument clears the
                    // flag.
                    val enable = call.arguments<Boolean>()
                    if(enable == true) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }

                "chatStatus" -> {
                    val data = call.arguments<Map<String, Any>>() ?: return@setMethodCallHandler
                    val status = data["status"] as String
                    if(status.isNotEmpty()) {
                        // Matching ignores case, for example "typing" gives TYPING; an unknown
                        // status falls back to NORMAL, and an empty one changes nothing.
                        val statusType = ChatLogoLottieType.fromString(status)
                        showChatLogoLottie(statusType ?: ChatLogoLottieType.NORMAL)
                    }
                }
                else -> {
                    result.notImplemented()
                }

            }
        }
    }



    /**
     * Sizes the bottom Flutter container from Dart's dp values. The container only grows; a
     * smaller request becomes a negative bottom margin. Example at 2x density: height 120 dp is
     * 240 px, so a 200 px container becomes 240 px with margin 0, while a 300 px one stays 300 px
     * with margin -60. A top padding of 10 dp (20 px) gives the web container 220 px of bottom
     * padding.
     */
    private fun setBottomHeight(args: Map<String, Any>){
        val height = (args["height"] as Double).toInt()
        val shouldScrollToBottom = args["isRecording"] as Boolean
        val topPadding = args["topPadding"] as Double

        DevLog.i(METHOD_CALL, "setBottomHeight: required height in dp: $args")
        val lp = binding.flBottomContainer.layoutParams as ViewGroup.MarginLayoutParams
        val requiredHeight = dpToPx(this, height.toFloat())
        containerTopPadding = dpToPx(this, topPadding.toFloat())
        bottomContainer.setInterceptY(containerTopPadding)

        DevLog.i(METHOD_CALL, "setBottomHeight: requiredHeight in px: $requiredHeight")
        DevLog.i(METHOD_CALL, "setBottomHeight: current: ${lp.height} , set: $requiredHeight")
        val layoutHeight = maxOf(lp.height, requiredHeight)
        val lpBottomMargin = requiredHeight - layoutHeight
        // Layout params are reassigned only when something changed, which avoids needless layout
        // passes.
        if(lp.height != layoutHeight || lp.bottomMargin != lpBottomMargin) {
            DevLog.i(METHOD_CALL, "setBottomHeight: layoutHeight: $layoutHeight, " +
                    "bottomMargin = ${lpBottomMargin}"
            )
            lp.height = layoutHeight
            lp.bottomMargin = lpBottomMargin
            binding.flBottomContainer.layoutParams = lp
        }

        val currentPadding = binding.webContainer.paddingBottom
        DevLog.i(METHOD_CALL, "setBottomHeight: topPadding: ${topPadding},")
        // 更新 WebView 容器，让它推开并填满空隙
        val shouldUpdatePadding = currentPadding != (requiredHeight - containerTopPadding) && !shouldScrollToBottom
        if (shouldUpdatePadding) {
            binding.webContainer.setPadding(0, 0, 0, requiredHeight - containerTopPadding)
        }
    }

    /**
     * Sends recognised text to Dart only when it differs from the last text sent, or when it is
     * final. Example: partials "hi", "hi", "hi there" send two events, and a final "hi there" is
     * still sent.
     */
    override fun onAsrResult(text: String, reqId: String, path: String, isFinal: Boolean) {
        if(lastTextResult != text || isFinal) {
            chatChannel.invokeMethod(
                "onAsrResult",
                mapOf(
                    "text" to text,
                    "reqId" to reqId,
                    "path" to path,
                    "isFinal" to isFinal
                )
            )
            lastTextResult = text
        }
    }

    override fun onNoVoice() {
        chatChannel.invokeMethod("onNoVoice", "")
    }

    override fun onVoiceInputOverTime() {
        chatChannel.invokeMethod("onVoiceInputOverTime", "")
    }

    override fun showPermissionDescriptionDialog() {
        chatChannel.invokeMethod("showPermissionDescriptionDialog", "")
    }

    override fun onNoPermission() {
        chatChannel.invokeMethod("onNoMicPermission", "")
    }

    override fun onAsrStartSuccess() {
        chatChannel.invokeMethod("onAsrStartSuccess", "")
    }

    override fun onAsrEngineError(error: Int) {
        chatChannel.invokeMethod("onAsrEngineError", error)
    }

    /**
     * Removes this activity from the shared stack and shuts down both speech clients; being lazy,
     * a client never used is created here before it is shut down.
     */
    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.remove(this)
        mAsrClient.finishTalking()
        mAsrClient.uninitAsr()

        mTtsClient.stopEngine()
        mTtsClient.uninitEngine()
    }

    private fun exitApp() {
        this.finish()
    }

    /** Events for Dart go over the chat channel, like this page's own events. */
    fun send(name: String, payload: Any?) = chatChannel.invokeMethod(name, payload)
    /**
     * Toasts confirming that an image save succeeded or failed.
     */
    fun onSavaSuccess() = showToast("图片保存成功")
    fun onSavaFailed() = showToast("图片保存失败")



    /**
     * Answers a stored Dart permission request with GRANTED only when the first result is granted;
     * an empty result counts as DENIED. The stored result is cleared afterwards, so each request
     * is answered once.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            REQUEST_CODE_REQUEST_PERMISSION -> {
                permissionPendingResult?.let {
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        it.success(PermissionStatus.GRANTED.toString())
                    } else {
                        it.success(PermissionStatus.DENIED.toString())
                    }
                }
                permissionPendingResult = null
            }
            CODE_PERMISSION_RECORD_AUDIO -> {
                if(grantResults.isNotEmpty()) {

                    for(i in grantResults.indices){
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            DevLog.i(SPEECH_FL, "${permissions[i]} not permitted!")
                            return
                        }
                    }
                }
            }


        }
    }

    /**
     * Playback callbacks go to Dart under "onTTS" names, with the index of the text now playing or
     * the error text as payload.
     */
    override fun onPlayIndexChange(index: Int) {
        chatChannel.invokeMethod("onTTSPlayIndexChange", index)
    }

    override fun onComplete() {
        chatChannel.invokeMethod("onTTSPlayComplete", "")
    }

    override fun onPlayPause() {
        chatChannel.invokeMethod("onTTSPause", "")
    }

    override fun onPlayResume() {
        chatChannel.invokeMethod("onTTSResume", "")
    }

    override fun onEngineStart() {
        chatChannel.invokeMethod("onTTSEngineStart", "")
    }

    override fun onEngineStop() {
        chatChannel.invokeMethod("onTTSEngineStop", "")
    }

    override fun onEngineError(error: String) {
        chatChannel.invokeMethod("onTTSEngineError", error)
    }

    /**
     * Object exposed to page JavaScript; each posted string reaches Dart unchanged as "jsMessage".
     */
    inner class JsInterface {
        @JavascriptInterface
        fun postMessage(msg: String) {
            //让事件在主线程之中运行才可以去除 android 中的跨线程问题
            runOnUiThread {
                chatChannel.invokeMethod("jsMessage", msg)
                devlog(TAG_JS_MESSAGE, "JsInterface Received message: $msg")
            }
        }
    }

    /**
     * Sends a web page link to WeChat with a fixed title, description and the bundled thumbnail as
     * thumb data, to the scene chosen by shareType.
     */
    private fun shareHtml(url: String, shareType: String) {
        val webpage = WXWebpageObject().apply {
            webpageUrl = url
        }

        val msg = WXMediaMessage(webpage).apply {
            title = "分享我和百小应的对话"
            description = "快来看看我们聊了什么"
            val bmp = BitmapFactory.decodeResource(resources, R.drawable.share_thumb)
            thumbData = bmpToByteArray(bmp, true)
        }

        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("webpage")
            message = msg
            scene = getShareScene(shareType)
        }
        WXEntryActivity.wxAPI.sendReq(req)
    }

    /**
     * Shares an image file with WeChat through a FileProvider content URI. Read permission on that
     * URI is granted to the WeChat package first, so WeChat can open the file.
     */
    private fun shareImage(imagePath: String, shareType: String) {
        val imgObj = WXImageObject().apply {
            val path = File(imagePath)
            val contentPath =
                FileProvider.getUriForFile(this@MainActivity, "com.renvoro.baiying.fileprovider", path)
            grantUriPermission("com.tencent.mm", contentPath, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            DevLog.i("wx", "content path = $contentPath")
            this.imagePath = contentPath.toString()
        }

        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("img")
            message = msg
            scene = getShareScene(shareType)
        }
        WXEntryActivity.wxAPI.sendReq(req) {
            DevLog.i("wx", "share result = $it")
        }
    }

    /**
     * Maps Dart's share target to a WeChat scene; any unknown value falls back to a chat session.
     */
    private fun getShareScene(shareType: String): Int {
        return when(shareType) {
            "WXSceneSession" -> SendMessageToWX.Req.WXSceneSession
            "WXSceneTimeline" -> SendMessageToWX.Req.WXSceneTimeline
            "favorite" -> SendMessageToWX.Req.WXSceneFavorite
            else -> SendMessageToWX.Req.WXSceneSession
        }
    }

    /**
     * Transaction ids are the type followed by the current milliseconds, such as "img" plus the
     * time, or only the time when type is null.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * Chat states the logo can show; showChatLogoLottie maps each one to a frame segment.
     */
    enum class ChatLogoLottieType {
        WELCOME, NORMAL, TYPING, DONE, PROBLEM, DISCONNECTED, RECORDING, GENERATING;

        companion object {
            /**
             * Returns null when no name matches, which the "chatStatus" handler turns into NORMAL.
             */
            fun fromString(status: String): ChatLogoLottieType? {
                return values().firstOrNull { it.name.equals(status, ignoreCase = true) }
            }
        }
    }
}
