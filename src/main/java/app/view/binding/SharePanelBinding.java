/*
 * Binds the share_panel_fragment layout, a LinearLayout root holding fourteen views: text and
 * image views, LinearLayout groups and seven ShareChannelEntry rows. inflate builds the tree
 * detached, adds it when asked, and passes the root to bind. bind looks up each id in the same
 * order as the constructor parameters and stops at the first absent one, throwing a
 * NullPointerException with that id's resource name. Only when all fourteen are found does it
 * return the holder, which keeps no state beyond these final references.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.renvoro.baiying.R;
import com.renvoro.baiying.dispatch.view.ShareChannelEntry;

public final class SharePanelBinding {
    public final LinearLayout rootView;

    /**
     * Despite the Root suffix, this field is a TextView, not a container.
     */
    public final TextView shareCancelRoot;

    /**
     * Seven fields use the ShareChannelEntry view type, and each is a separate view found by its
     * own id.
     */
    public final ShareChannelEntry shareCopyUrl;

    public final LinearLayout shareDirectRoot;

    public final ShareChannelEntry sharePoster;

    public final ImageView sharePosterClose;

    public final LinearLayout sharePosterRoot;

    public final ShareChannelEntry sharePosterSave;

    public final ShareChannelEntry sharePosterWxSession;

    public final ShareChannelEntry sharePosterWxTimeline;

    public final ImageView shareSelectAll;

    public final LinearLayout shareSelectAllRoot;

    public final TextView shareSelectedRounds;

    public final ShareChannelEntry shareWxSession;

    public final ShareChannelEntry shareWxTimeline;

    /**
     * Arguments are stored as given, with no null checks. bind is the path that guarantees each
     * one is non-null.
     */
    public SharePanelBinding(LinearLayout rootView, TextView shareCancelRoot,
            ShareChannelEntry shareCopyUrl, LinearLayout shareDirectRoot,
            ShareChannelEntry sharePoster, ImageView sharePosterClose,
            LinearLayout sharePosterRoot, ShareChannelEntry sharePosterSave,
            ShareChannelEntry sharePosterWxSession,
            ShareChannelEntry sharePosterWxTimeline, ImageView shareSelectAll,
            LinearLayout shareSelectAllRoot, TextView shareSelectedRounds,
            ShareChannelEntry shareWxSession,
            ShareChannelEntry shareWxTimeline) {
        this.rootView = rootView;
        this.shareCancelRoot = shareCancelRoot;
        this.shareCopyUrl = shareCopyUrl;
        this.shareDirectRoot = shareDirectRoot;
        this.sharePoster = sharePoster;
        this.sharePosterClose = sharePosterClose;
        this.sharePosterRoot = sharePosterRoot;
        this.sharePosterSave = sharePosterSave;
        this.sharePosterWxSession = sharePosterWxSession;
        this.sharePosterWxTimeline = sharePosterWxTimeline;
        this.shareSelectAll = shareSelectAll;
        this.shareSelectAllRoot = shareSelectAllRoot;
        this.shareSelectedRounds = shareSelectedRounds;
        this.shareWxSession = shareWxSession;
        this.shareWxTimeline = shareWxTimeline;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SharePanelBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflation uses the parent only for layout params. A true attachToParent with a null
        // parent throws at addView.
        View root = inflater.inflate(R.layout.share_panel_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SharePanelBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.share_cancel_root;
            TextView shareCancelRoot = ViewBindings.findChildViewById(rootView, id);
            if (shareCancelRoot == null) {
                break missingId;
            }

            id = R.id.share_copy_url;
            // findChildViewById returns whatever type the variable asks for. A view with this id
            // that is not a ShareChannelEntry therefore fails with a ClassCastException on
            // assignment instead of being reported as missing.
            ShareChannelEntry shareCopyUrl = ViewBindings.findChildViewById(rootView, id);
            if (shareCopyUrl == null) {
                break missingId;
            }

            id = R.id.share_direct_root;
            LinearLayout shareDirectRoot = ViewBindings.findChildViewById(rootView, id);
            if (shareDirectRoot == null) {
                break missingId;
            }

            id = R.id.share_poster;
            ShareChannelEntry sharePoster = ViewBindings.findChildViewById(rootView, id);
            if (sharePoster == null) {
                break missingId;
            }

            id = R.id.share_poster_close;
            ImageView sharePosterClose = ViewBindings.findChildViewById(rootView, id);
            if (sharePosterClose == null) {
                break missingId;
            }

            id = R.id.share_poster_root;
            LinearLayout sharePosterRoot = ViewBindings.findChildViewById(rootView, id);
            if (sharePosterRoot == null) {
                break missingId;
            }

            id = R.id.share_poster_save;
            ShareChannelEntry sharePosterSave = ViewBindings.findChildViewById(rootView, id);
            if (sharePosterSave == null) {
                break missingId;
            }

            id = R.id.share_poster_wx_session;
            ShareChannelEntry sharePosterWxSession = ViewBindings.findChildViewById(rootView, id);
            if (sharePosterWxSession == null) {
                break missingId;
            }

            id = R.id.share_poster_wx_timeline;
            ShareChannelEntry sharePosterWxTimeline = ViewBindings.findChildViewById(rootView, id);
            if (sharePosterWxTimeline == null) {
                break missingId;
            }

            id = R.id.share_select_all;
            ImageView shareSelectAll = ViewBindings.findChildViewById(rootView, id);
            if (shareSelectAll == null) {
                break missingId;
            }

            id = R.id.share_select_all_root;
            LinearLayout shareSelectAllRoot = ViewBindings.findChildViewById(rootView, id);
            if (shareSelectAllRoot == null) {
                break missingId;
            }

            id = R.id.share_selected_rounds;
            TextView shareSelectedRounds = ViewBindings.findChildViewById(rootView, id);
            if (shareSelectedRounds == null) {
                break missingId;
            }

            id = R.id.share_wx_session;
            ShareChannelEntry shareWxSession = ViewBindings.findChildViewById(rootView, id);
            if (shareWxSession == null) {
                break missingId;
            }

            id = R.id.share_wx_timeline;
            ShareChannelEntry shareWxTimeline = ViewBindings.findChildViewById(rootView, id);
            if (shareWxTimeline == null) {
                break missingId;
            }

            // The root cast happens only after all fourteen lookups succeed, so a missing child is
            // reported before a wrong root type.
            return new SharePanelBinding((LinearLayout) rootView, shareCancelRoot, shareCopyUrl,
                    shareDirectRoot, sharePoster, sharePosterClose, sharePosterRoot, sharePosterSave,
                    sharePosterWxSession, sharePosterWxTimeline, shareSelectAll, shareSelectAllRoot,
                    shareSelectedRounds, shareWxSession, shareWxTimeline);
        }
        // Example: if the first six ids resolve and share_poster_save does not, id holds
        // R.id.share_poster_save and the message names it; the later ids are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
