/*
 * Shows a web page in a WebView and connects it to the app through a script bridge. The factory
 * places the page address and the payload in the arguments. Once the view exists, the arguments
 * are read, the WebView is configured and loaded, and token refreshes are pushed to the page for
 * as long as the view lives. Page actions go to the shared bridge first, and only the ones it
 * declines reach the local handler.
 */
package web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.bridge.ImageSaver
import app.bridge.LogUtil
import app.bridge.ToastUtils
import app.bridge.WebViewJsBridge
import app.chat.file.WebViewHelper
import app.event.TokenRefreshEvent
import app.view.binding.WebBinding
import com.renvoro.baiying.model.BCUser
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class WebFragment : BaseFragment() {

    lateinit var binding: WebBinding

    lateinit var webView: WebView

    private var webViewClient: WebViewClient? = null

    /**
     * Missing arguments become empty strings, so url and data are always set once this runs.
     */
    private fun initArguments(){
        url = arguments?.getString("url")?:""
        data = arguments?.getString("data")?:""
    }

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    private fun setupWebView() {
        WebViewHelper.applySettings(webView, url)
        webView.webViewClient = webViewClient
        // The bridge is exposed to page scripts as Rhino and is added before loading, so the first
        // page can already see it.
        webView.addJavascriptInterface(WebJsBridge(webView).JsInterface(), "Rhino")
        WebViewHelper.loadWithSession(webView, url)
    }

    private fun observeTokenEvents(){
        // The observer is bound to the view lifecycle and stops when the view is destroyed. Each
        // refresh resets the session cookie and then dispatches an app:token event to the page
        // with a JSON object that carries the token.
        LiveEventBus.get(TokenRefreshEvent::class.java).observe(viewLifecycleOwner) { event ->
            WebViewHelper.setSessionCookie(url)
            val msg = Gson().toJson(mapOf("token" to BCUser.token))
            WebViewJsBridge.evaluateJs(webView, WebViewJsBridge.buildDispatchScript("app:token", msg))
        }
    }

    fun runScript(script : String){
        // Posting runs the script on the WebView's thread even when this is called from elsewhere.
        webView.post {
            LogUtil.log("runJS", script)
            webView.evaluateJavascript(script, null)
        }
    }

    private fun sendWebpageData(callback : String){
        runJsCallback(callback, data)
    }

    fun runJsCallback(callback : String, jsonData : String){
        // The payload is encoded as a JSON string, so callback cb with data hi yields cb("hi"),
        // and a JSON payload reaches the page as text that it must parse itself.
        val script = "$callback(${Gson().toJson(jsonData)})"
        LogUtil.log("runJSCallback", "runJSCallback: $script")
        runScript(script)
    }

    /**
     * Returns true only for image download and for a function: action whose fn asks for the page
     * data; any other action returns false.
     */
    private fun handleCustomAction(action: String, data: Map<String, Any?>) : Boolean{
        var handled = false
        if (action == "app:download:image"){
            handledSavaImageAction(data)
            handled = true
        }else if (action == "function:"){
            val fn = data["fn"] as? String ?: ""
            if (fn == "app:webpage:get:data"){
                val callback = data["jsCallback"] as? String ?: ""
                sendWebpageData(callback)
                handled = true
            }
        }

        return handled
    }

    fun reloadWebView(){
        webView.reload()
    }

    private lateinit var url : String

    private lateinit var data : String

    companion object Factory{
        fun create(url : String, data : String, client: WebViewClient?) : WebFragment{
            val fragment = WebFragment()
            val bundle = Bundle()
            // These keys must match the ones read in initArguments.
            bundle.putString("url", url)
            bundle.putString("data", data)
            fragment.arguments = bundle
            fragment.webViewClient = client
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WebBinding.inflate(inflater, container, false)
        webView = binding.webView
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initArguments()
        setupWebView()
        observeTokenEvents()
    }

    override fun onDestroyView() {
        // The WebView is destroyed before the base tear-down runs and before its log line is
        // written.
        webView.destroy()
        super.onDestroyView()
    }

    private fun handledSavaImageAction(data: Map<String, Any?>){
        val imageData = data["image"] as? String ?: ""
        // An image entry that is empty or not a string counts as a failure and shows the failure
        // toast without calling the saver.
        if (imageData.isEmpty()){
            onSavaFailed()
            LogUtil.log("js_message", "handleSaveImageAction Error: image is empty")
        }else{
            ImageSaver.saveBase64Image(requireContext(), imageData, this::onSavaSuccess, this::onSavaFailed)
        }
    }

    private fun onSavaSuccess(){
        ToastUtils.show("图片保存成功")
    }

    private fun onSavaFailed(){
        ToastUtils.show("图片保存失败")
    }


    /**
     * The superclass dispatch runs first and short-circuits, so local handling happens only when
     * it returns false. Building this calls requireActivity, which throws if the fragment is not
     * attached.
     */
    private inner class WebJsBridge(web : WebView) : app.jsbridge.JsBridge(requireActivity(), web){
        override fun dispatchAction(action: String, data: Map<String, Any?>): Boolean {
            return super.dispatchAction(action, data) || handleCustomAction(action, data)
        }
    }

}
