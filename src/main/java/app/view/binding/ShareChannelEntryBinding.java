/*
 * Binds the share_channel_entry layout, a LinearLayout holding an icon and a title, so code
 * showing a share channel row can set both without repeated lookups. inflate creates the row and
 * hands it to bind. bind finds the icon and then the title, and throws naming whichever one is
 * absent first.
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

public final class ShareChannelEntryBinding {
    public final LinearLayout rootView;

    public final ImageView shareIcon;

    public final TextView shareTitle;

    public ShareChannelEntryBinding(LinearLayout rootView, ImageView shareIcon,
            TextView shareTitle) {
        this.rootView = rootView;
        this.shareIcon = shareIcon;
        this.shareTitle = shareTitle;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ShareChannelEntryBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent gives layout params only. If attachToParent is true, parent must not be null,
        // since addView is called on it.
        View root = inflater.inflate(R.layout.share_channel_entry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ShareChannelEntryBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.share_icon;
            ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
            if (shareIcon == null) {
                break missingId;
            }

            id = R.id.share_title;
            TextView shareTitle = ViewBindings.findChildViewById(rootView, id);
            if (shareTitle == null) {
                break missingId;
            }

            // Building the holder casts the root, so a root that is not a LinearLayout fails here
            // with a ClassCastException.
            return new ShareChannelEntryBinding((LinearLayout) rootView, shareIcon, shareTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
