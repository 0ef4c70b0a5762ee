/*
 * Binds an already inflated network error layout to typed fields: a label, a Lottie animation view
 * and a reload button under a ConstraintLayout. There is no inflate method here, so callers
 * inflate or include the layout themselves and pass its root to bind. bind checks the three
 * children in order and throws a NullPointerException naming the first id that is absent.
 */
package app.view.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import androidx.viewbinding.ViewBindings;
import com.renvoro.baiying.R;

public final class NetworkErrorBinding {
    public final ConstraintLayout rootView;

    public final ConstraintLayout root;

    public final TextView networkErrorLabel;

    public final LottieAnimationView networkErrorLottie;

    public final Button reloadButton;

    public NetworkErrorBinding(ConstraintLayout rootView,
            ConstraintLayout root, TextView networkErrorLabel,
            LottieAnimationView networkErrorLottie, Button reloadButton) {
        this.rootView = rootView;
        this.root = root;
        this.networkErrorLabel = networkErrorLabel;
        this.networkErrorLottie = networkErrorLottie;
        this.reloadButton = reloadButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static NetworkErrorBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // The root is cast before any lookup, so a root of another type fails with a
            // ClassCastException even when every child is present.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.networkErrorLabel;
            TextView networkErrorLabel = ViewBindings.findChildViewById(rootView, id);
            if (networkErrorLabel == null) {
                break missingId;
            }

            id = R.id.network_error_lottie;
            LottieAnimationView networkErrorLottie = ViewBindings.findChildViewById(rootView, id);
            if (networkErrorLottie == null) {
                break missingId;
            }

            id = R.id.reloadButton;
            Button reloadButton = ViewBindings.findChildViewById(rootView, id);
            if (reloadButton == null) {
                break missingId;
            }

            // The same root object fills both rootView and root, so either field reaches the same
            // view.
            return new NetworkErrorBinding(root, root, networkErrorLabel,
                    networkErrorLottie, reloadButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
