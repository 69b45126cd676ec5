/*
 * Binds the gray_spinner_item layout, whose root is itself the only TextView, so no child lookup
 * is needed. inflate loads the layout and passes it to bind, which casts the root and stores it in
 * both fields.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ban.card.payanywhere.R;

public final class GraySpinnerItemBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView spinnerText;

    private GraySpinnerItemBinding(@NonNull TextView rootView, @NonNull TextView spinnerText) {
        this.rootView = rootView;
        this.spinnerText = spinnerText;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static GraySpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GraySpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.gray_spinner_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GraySpinnerItemBinding bind(@NonNull View rootView) {
        // Without this check, casting null would succeed and the binding would hold null views,
        // despite the annotation.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // spinnerText and the root are the same object, so changes made through either field show
        // in both.
        TextView spinnerText = (TextView) rootView;

        return new GraySpinnerItemBinding((TextView) rootView, spinnerText);
    }
}
