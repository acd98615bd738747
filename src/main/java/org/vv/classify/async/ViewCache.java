package org.vv.classify.async;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.vv.classify.R;

/**
 * View holder of one gv_item cell. The views are looked up once, on first use.
 */
public class ViewCache {
    private View baseView;
    private ImageView imageView;
    private TextView textView;

    public ViewCache(View baseView) {
        this.baseView = baseView;
    }

    public ImageView getImageView() {
        if (imageView == null) {
            imageView = baseView.findViewById(R.id.iv_catelog);
        }
        return imageView;
    }

    public TextView getTextView() {
        if (textView == null) {
            textView = baseView.findViewById(R.id.tv_catelog);
        }
        return textView;
    }
}
