/*
 * Holds one page's route, parameters and display modes, all set through Builder, and reports the
 * view's window attachment to its Callback. Attaching to a window counts as the Flutter UI being
 * shown, and detaching counts as it no longer being shown. The fields are public and final, so a
 * container reads them directly after build.
 */
package com.renvoro.baiying.containers;

import android.content.Context;
import android.widget.FrameLayout;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.android.TransparencyMode;
import java.util.Map;

/**
 * A Flutter page container as a view on the shared cached engine. No Dart UI is drawn, so it is a plain view; it tells
 * its callback when it is on screen and when it leaves.
 */
public class FlutterBoostView extends FrameLayout {
    public final String url;
    public final Map<String, Object> urlParams;
    public final RenderMode renderMode;
    public final TransparencyMode transparencyMode;
    private final Callback callback;

    public interface Callback {
        void finishContainer(Map<String, Object> result);

        void onFlutterUiDisplayed();

        void onFlutterUiNoLongerDisplayed();
    }

    /**
     * Copies the builder's values once; later builder calls do not reach a view already built.
     */
    private FlutterBoostView(Context context, Builder builder, Callback callback) {
        super(context);
        url = builder.url;
        urlParams = builder.urlParams;
        renderMode = builder.renderMode;
        transparencyMode = builder.transparencyMode;
        this.callback = callback;
    }

    /**
     * Every view starts from an empty Builder, and any setter left uncalled leaves its field null.
     */
    public static Builder withCachedEngine() {
        return new Builder();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after the superclass has attached and on every attach, so it can fire more than
        // once for one view.
        callback.onFlutterUiDisplayed();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The superclass detaches first; the callback then hears of it.
        callback.onFlutterUiNoLongerDisplayed();
    }

    public static class Builder {
        private String url;
        private Map<String, Object> urlParams;
        private RenderMode renderMode;
        private TransparencyMode transparencyMode;

        public Builder url(String url) { this.url = url; return this; }

        public Builder urlParams(Map<String, Object> urlParams) { this.urlParams = urlParams; return this; }

        public Builder renderMode(RenderMode renderMode) { this.renderMode = renderMode; return this; }

        public Builder transparencyMode(TransparencyMode transparencyMode) { this.transparencyMode = transparencyMode; return this; }

        /**
         * callback must not be null, because attach and detach call it without a check.
         */
        public FlutterBoostView build(Context context, Callback callback) {
            return new FlutterBoostView(context, this, callback);
        }
    }
}
