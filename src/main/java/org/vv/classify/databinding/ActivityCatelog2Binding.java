/*
 * Holds typed references to the views of the activity_catelog2 layout: a root LinearLayout with a
 * back button, an ad include, a list and a title. inflate creates the layout and hands it to bind,
 * which looks up each required child by ID and throws with the missing view's resource name, so
 * callers reach the views through the public fields.
 */
package org.vv.classify.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.vv.classify.R;

public final class ActivityCatelog2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  /**
   * Binding of the included ad layout, built from the view with ID ll_ad.
   */
  @NonNull
  public final AdBinding llAd;

  /**
   * The same object as the root, exposed under its layout name.
   */
  @NonNull
  public final LinearLayout llParent;

  @NonNull
  public final ListView lvCatelog;

  @NonNull
  public final TextView tvAppTitle;

  private ActivityCatelog2Binding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull AdBinding llAd, @NonNull LinearLayout llParent, @NonNull ListView lvCatelog,
      @NonNull TextView tvAppTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.llAd = llAd;
    this.llParent = llParent;
    this.lvCatelog = lvCatelog;
    this.tvAppTitle = tvAppTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCatelog2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so layout params still come from parent, then adds the view by
   * hand; parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static ActivityCatelog2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_catelog2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCatelog2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its ID in id before the null check, so the first miss breaks out with id
    // naming that view; if lv_catelog is absent, the message ends with its full resource name.
    missingId: {
      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.ll_ad;
      View llAd = ViewBindings.findChildViewById(rootView, id);
      if (llAd == null) {
        break missingId;
      }
      AdBinding binding_llAd = AdBinding.bind(llAd);

      // Not looked up: the root itself is cast, so a root that is not a LinearLayout fails with
      // ClassCastException.
      LinearLayout llParent = (LinearLayout) rootView;

      id = R.id.lv_catelog;
      ListView lvCatelog = ViewBindings.findChildViewById(rootView, id);
      if (lvCatelog == null) {
        break missingId;
      }

      id = R.id.tv_app_title;
      TextView tvAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppTitle == null) {
        break missingId;
      }

      return new ActivityCatelog2Binding((LinearLayout) rootView, btnBack, binding_llAd, llParent,
          lvCatelog, tvAppTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
