/*
 * Fills a grid with rows of an image and a caption from ImageAndText items, reusing row views
 * through a ViewCache stored in each view's tag. A drawable that AsyncImageLoader returns at once
 * is shown directly; otherwise a placeholder is shown and the loader's callback later finds the
 * target ImageView by its URL tag in the grid.
 */
package org.vv.classify.async;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.vv.classify.R;

public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {
    /**
     * Searched by tag in the load callback, so a finished image lands on whichever view now shows
     * that URL.
     */
    private GridView gridView;
    private AsyncImageLoader asyncImageLoader;
    private int rowLayoutId;
    private Context context;

    public ImageAndTextListAdapter(Context context, List<ImageAndText> imageAndTexts, GridView gridView, int rowLayoutId) {
        super(context, 0, imageAndTexts);
        this.context = context;
        this.gridView = gridView;
        asyncImageLoader = new AsyncImageLoader();
        this.rowLayoutId = rowLayoutId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache viewCache;
        // The adapter's context must be an Activity, since its inflater builds new rows.
        Activity activity = (Activity) getContext();
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(this.rowLayoutId, null);
            viewCache = new ViewCache(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }

        ImageAndText imageAndText = getItem(position);
        String imageUrl = imageAndText.getImageUrl();
        ImageView image = viewCache.getImageView();

        // Retagging a recycled view means a late result for its old URL finds no view, or only the
        // one that now shows that URL.
        image.setTag(imageUrl);
        Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                ImageView imageViewByTag = gridView.findViewWithTag(imageUrl);
                // Null when the row has scrolled away or been rebound to another URL.
                if (imageViewByTag != null) {
                    imageViewByTag.setImageDrawable(imageDrawable);
                    Animation  anim = AnimationUtils.loadAnimation(context, R.anim.vv_alpha_in);
                    imageViewByTag.startAnimation(anim);
                }
            }
        });
        // A null result means the image is not ready yet, so the launcher icon stands in until the
        // callback runs.
        if (cachedImage == null) {
            image.setImageResource(R.mipmap.ic_launcher);
            Animation  anim = AnimationUtils.loadAnimation(context, R.anim.vv_alpha_in);
            image.startAnimation(anim);
        } else {
            image.setImageDrawable(cachedImage);
            Animation  anim = AnimationUtils.loadAnimation(context, R.anim.vv_alpha_in);
            image.startAnimation(anim);
        }

        TextView title = viewCache.getTextView();
        title.setText(imageAndText.getText());
        return convertView;
    }
}
