/*
 * Runs a share panel on top of an activity-scoped ShareViewModel. Clicks ask the view model to
 * generate a link, an image or a poster, and the observer on state() reacts to each stage. A
 * generating state starts a timeout. A ready state cancels it and then copies the link, sends to
 * WeChat or switches to the poster panel. Other LiveData drive the loading dialog, toasts, the
 * round label, the select-all icon and item dimming. The companion's handler maps action strings
 * onto whichever view model it is given.
 */
package share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.bridge.DialogHelper
import app.bridge.ImageSaver
import app.bridge.ToastUtils
import app.share.WXSharer
import app.view.binding.SharePanelBinding
import com.renvoro.baiying.R
import com.renvoro.baiying.dispatch.view.ShareChannelEntry
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import analytics.Analytics

class ShareDialogFragment : Fragment() {
    private lateinit var binding: SharePanelBinding
    private lateinit var permissionLauncher: ActivityResultLauncher<String>
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(ShareViewModel::class.java)
    }
    /**
     * Read fresh on each click: "posterpage" while the state is Poster, otherwise "chatsharepage",
     * including when the state is null.
     */
    private val shareScene: String get() {
        return if (viewModel.state().value == ShareState.Poster) "posterpage" else "chatsharepage"
    }

    /**
     * Tags only the timeout runnable, so removeCallbacksAndMessages(timeoutToken) cancels it
     * without touching other messages on the main looper.
     */
    private val timeoutToken = Any()
    private val mainHandler = Handler(Looper.getMainLooper())

    // Ends the share with an error message if no result arrives within 16 seconds.
    private fun scheduleTimeout(error: String) {
        // Drops any pending timeout first, so at most one is ever queued and each generating state
        // restarts the full window.
        mainHandler.removeCallbacksAndMessages(timeoutToken)
        mainHandler.postDelayed({
            onTimeout(error)
        }, timeoutToken, 16_000)
    }

    /**
     * Reached only when no Start, Url, Image or Poster state arrived in time. It clears the
     * loading dialog directly, whatever the loading flag says, then ends the share.
     */
    private fun onTimeout(error: String) {
        DialogHelper.dismissLoading()
        ToastUtils.show(error)
        viewModel.finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A grant retries saveImage(). A denial only shows a toast asking the user to enable photo
        // access in settings.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                saveImage()
            } else {
                ToastUtils.show("保存失败，请前往手机设置打开相册权限")
            }
        }

        // attachToRoot is false because the fragment manager adds the returned root to container
        // itself.
        binding = SharePanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Filled below with every share item. LiveData delivers nothing until the view lifecycle
        // is started, so the list is complete before hasSelected first fires.
        val disableChildren = mutableListOf<View>()

        // Each Generating state must be followed by its ready state within the timeout, or
        // onTimeout finishes the share. States not listed fall into the empty else.
        viewModel.state().observe(viewLifecycleOwner) {
            when (it) {
                ShareState.Start -> {
                    // Start shows the direct panel and cancels any timeout. It is reached from the
                    // "user:share:start" action and from closing the poster.
                    mainHandler.removeCallbacksAndMessages(timeoutToken)
                    binding.sharePosterRoot.visibility = View.GONE
                    binding.shareDirectRoot.visibility = View.VISIBLE
                }

                ShareState.GeneratingUrl -> {
                    scheduleTimeout("创建分享超时，请稍后重试")
                }

                ShareState.Url -> {
                    mainHandler.removeCallbacksAndMessages(timeoutToken)
                    // Url copies the link, confirms with a toast and finishes at once, so a
                    // successful copy closes the panel.
                    val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val url = viewModel.shareContent() as ShareUrl
                    clipboard.setPrimaryClip(ClipData.newPlainText("", url.url()))
                    ToastUtils.show("复制成功")
                    viewModel.finish()
                }

                ShareState.GeneratingImage -> {
                    scheduleTimeout("生成图片超时，请稍后重试")
                }

                ShareState.Image -> {
                    mainHandler.removeCallbacksAndMessages(timeoutToken)
                    // A chat share sends a mini program card built from the content. Moments
                    // shares the image to the timeline, matching onMomentsClick.
                    if (viewModel.channel() == ShareChannel.WxSession) {
                        val mpcard = viewModel.shareContent() as ShareMpcard
                        WXSharer.shareMiniProgram(mpcard.imageUrl(), mpcard.url(), mpcard.path(), requireContext())
                    } else if (viewModel.channel() == ShareChannel.WxTimeline) {
                        shareImage(SendMessageToWX.Req.WXSceneTimeline)
                    }
                    // finish() runs for every channel, including one matching neither branch.
                    viewModel.finish()
                }

                ShareState.GeneratingPoster -> {
                    scheduleTimeout("生成图片超时，请稍后重试")
                }

                ShareState.Poster -> {
                    // Poster keeps the fragment open on the poster panel. Sharing then goes
                    // through onWechatClick, onMomentsClick and onSaveLocalClick, which reuse the
                    // generated image.
                    Analytics.trackPageEvent("posterpage", "pageview")
                    mainHandler.removeCallbacksAndMessages(timeoutToken)
                    binding.sharePosterRoot.visibility = View.VISIBLE
                    binding.shareDirectRoot.visibility = View.GONE
                }
                else -> {}
            }
        }
        viewModel.loading().observe(viewLifecycleOwner) { loading ->
            if (loading) {
                DialogHelper.showLoading(requireActivity())
            } else {
                DialogHelper.dismissLoading()
            }
        }

        // A null error shows nothing.
        viewModel.error().observe(viewLifecycleOwner) { error ->
            error?.let { ToastUtils.show(it) }
        }

        viewModel.rounds().observe(viewLifecycleOwner) {
            // The count comes from rounds(), which the "user:share:message" action writes.
            binding.shareSelectedRounds.text = "已选择 $it 轮对话"
        }

        viewModel.allSelected().observe(viewLifecycleOwner) { selected ->
            if (selected) {
                binding.shareSelectAll.setImageResource(R.drawable.checked_greybg)
            } else {
                binding.shareSelectAll.setImageResource(R.drawable.unchecked_greybg)
            }
        }

        // Dimming is visual only. The items stay clickable, and the direct-panel handlers check
        // hasSelection() themselves.
        viewModel.hasSelected().observe(viewLifecycleOwner) { hasSelection ->
            for (item in disableChildren) {
                item.alpha = if (hasSelection) 1.0f else 0.3f
            }
        }

        binding.shareSelectAllRoot.setOnClickListener(::onSelectAllClick)
        binding.shareCancelRoot.setOnClickListener(::onCloseClick)

        // The four direct-panel items check hasSelection() before generating. The three
        // poster-panel items act on the existing image without that check.
        binding.sharePoster.apply {
            setItem(R.drawable.pic_icon, "生成图片", ::onPosterClick)
            disableChildren.add(this)
        }

        binding.shareWxSession.apply {
            setItem(R.drawable.wechat_icon, "微信", ::onWechatShareClick)
            disableChildren.add(this)
        }

        binding.shareWxTimeline.apply {
            setItem(R.drawable.wx_friend_icon, "朋友圈", ::onMomentsShareClick)
            disableChildren.add(this)
        }

        binding.shareCopyUrl.apply {
            setItem(R.drawable.copy_link_icon, "复制链接", ::onCopyLinkClick)
            disableChildren.add(this)
        }

        binding.sharePosterWxSession.apply {
            setItem(R.drawable.wechat_icon, "微信", ::onWechatClick)
            disableChildren.add(this)
        }

        binding.sharePosterWxTimeline.apply {
            setItem(R.drawable.wx_friend_icon, "朋友圈", ::onMomentsClick)
            disableChildren.add(this)
        }

        binding.sharePosterSave.apply {
            setItem(R.drawable.save_icon, "保存到本地", ::onSaveLocalClick)
            disableChildren.add(this)
        }

        binding.sharePosterClose.setOnClickListener(::onPosterCloseClick)
    }


    /**
     * Reads the current value without observing it. A null or false value shows a prompt toast and
     * returns false.
     */
    private fun hasSelection(): Boolean {
        if (viewModel.hasSelected().value == true) {
            return true
        }
        ToastUtils.show("请选择内容进行分享")
        return false
    }

    /**
     * Does nothing unless the content is a ShareImage. The success callback confirms with a toast
     * and closes the share.
     */
    private fun saveImage() {
        val image = viewModel.shareContent()
        if (image is ShareImage) {
            ImageSaver.saveImageFile(requireContext(), image.path(), {
                ToastUtils.show("图片保存成功")
                viewModel.finish()
            })
        }
    }

    /**
     * The cast requires the content to be an image, as after the Image or Poster state. scene
     * chooses a chat or timeline share.
     */
    private fun shareImage(scene: Int) {
        val image = viewModel.shareContent() as ShareImage
        WXSharer.shareImage(image.path(), scene, requireContext())
    }

    private fun onSelectAllClick(view: View) {
        // Toggles against the current value: true calls unselectAll(), false calls selectAll().
        if (viewModel.allSelected().value!!) {
            viewModel.unselectAll()
        } else {
            viewModel.selectAll()
        }
    }

    private fun onCopyLinkClick(view: View) {
        Analytics.trackClick(shareScene, "share_url")
        if (hasSelection()) {
            viewModel.generateUrl()
        }
    }

    /**
     * Sends the poster image to a chat and finishes straight away, without waiting for any result
     * from WeChat.
     */
    private fun onWechatClick(view: View) {
        Analytics.trackClick(shareScene, "wechat")
        shareImage(SendMessageToWX.Req.WXSceneSession)
        viewModel.finish()
    }

    private fun onMomentsClick(view: View) {
        Analytics.trackClick(shareScene, "pyq")
        shareImage(SendMessageToWX.Req.WXSceneTimeline)
        viewModel.finish()
    }

    private fun onSaveLocalClick(view: View) {
        Analytics.trackClick(shareScene, "save_local")
        saveImage()
    }

    private fun onPosterCloseClick(view: View) {
        // Going back through Start also cancels any pending timeout.
        viewModel.showStart()
    }

    private fun onCloseClick(view: View) {
        viewModel.finish()
    }

    /**
     * After a valid selection, generatePoster() should lead to GeneratingPoster and then Poster in
     * the observer above.
     */
    private fun onPosterClick(view: View) {
        Analytics.trackClick(shareScene, "generate_poster")
        if (hasSelection()) {
            viewModel.generatePoster()
        }
    }

    private fun onWechatShareClick(view: View) {
        Analytics.trackClick(shareScene, "wechat")
        if (hasSelection()) {
            // The channel is stored so the Image state can choose a mini program card (WxSession)
            // or a timeline image (WxTimeline).
            viewModel.generateImage(ShareChannel.WxSession)
        }
    }

    private fun onMomentsShareClick(view: View) {
        Analytics.trackClick(shareScene, "pyq")
        if (hasSelection()) {
            viewModel.generateImage(ShareChannel.WxTimeline)
        }
    }

    companion object {
        /**
         * Returns a callback taking an action string and a data map. It returns true for the four
         * known actions and false for any other.
         */
        fun createActionHandler(vm: ShareViewModel): (String, Map<String, Any?>) -> Boolean {
            class ActionHandler(private val vm: ShareViewModel) : (String, Map<String, Any?>) -> Boolean {
                override fun invoke(action: String, dataMap: Map<String, Any?>): Boolean {
                    when (action) {
                        "user:share:toggle:select:all:check" -> {
                            // Only a Boolean true counts as checked. A missing key, null or the
                            // string "true" all give false.
                            val checked = dataMap["checked"] == true
                            vm.setAllSelected(checked)
                            return true
                        }
                        "user:share:info" -> {
                            vm.setShareInfo(dataMap)
                            return true
                        }
                        "user:share:start" -> {
                            // The chat-share pageview is tracked here rather than on Start. So
                            // returning to Start from the poster panel does not record another
                            // pageview.
                            Analytics.trackPageEvent("chatsharepage", "pageview")
                            vm.prepare()
                            vm.showStart()
                            return true
                        }
                        "user:share:message" -> {
                            // A missing key or a non-number value throws. A fraction is cut toward
                            // zero by toInt(), e.g. 2.9 gives 2. Setting value directly must
                            // happen on the main thread.
                            val rounds = dataMap["rounds"] as Number
                            vm.rounds().value = rounds.toInt()
                            return true
                        }
                        else -> return false
                    }

                }
            }
            return ActionHandler(vm)
        }
    }
}
