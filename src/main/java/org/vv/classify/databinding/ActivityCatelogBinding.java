/*
 * Binds the activity_catelog layout, a root LinearLayout holding four buttons, an ad include, a
 * list and a title, to typed public fields. The inflate overloads both end in bind, which resolves
 * each child by ID in a fixed order and stops at the first one missing. The binding is immutable:
 * every field is set once in the private constructor, and instances are only handed out after all
 * views were found.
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

public final class ActivityCatelogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAll;

  @NonNull
  public final Button btnAuthor;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnSearch;

  /**
   * Wraps the included ad layout in its own binding rather than exposing the raw view.
   */
  @NonNull
  public final AdBinding llAd;

  /**
   * Same object as getRoot(), since the layout's root carries this ID.
   */
  @NonNull
  public final LinearLayout llParent;

  @NonNull
  public final ListView lvCatelog;

  @NonNull
  public final TextView tvAppTitle;

  private ActivityCatelogBinding(@NonNull LinearLayout rootView, @NonNull Button btnAll,
      @NonNull Button btnAuthor, @NonNull Button btnBack, @NonNull Button btnSearch,
      @NonNull AdBinding llAd, @NonNull LinearLayout llParent, @NonNull ListView lvCatelog,
      @NonNull TextView tvAppTitle) {
    this.rootView = rootView;
    this.btnAll = btnAll;
    this.btnAuthor = btnAuthor;
    this.btnBack = btnBack;
    this.btnSearch = btnSearch;
    this.llAd = llAd;
    this.llParent = llParent;
    this.lvCatelog = lvCatelog;
    this.tvAppTitle = tvAppTitle;
  }

  /**
   * Returns the view that was inflated or passed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCatelogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly; when attachToParent is true the view is added afterwards,
   * which needs a non-null parent.
   */
  @NonNull
  public static ActivityCatelogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_catelog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCatelogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in the order all, author, back, search, ll_ad, list, title; id always holds the
    // view being checked, so a missing btn_search leaves id set to R.id.btn_search when the block
    // is left.
    missingId: {
      id = R.id.btn_all;
      Button btnAll = ViewBindings.findChildViewById(rootView, id);
      if (btnAll == null) {
        break missingId;
      }

      id = R.id.btn_author;
      Button btnAuthor = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthor == null) {
        break missingId;
      }

      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_search;
      Button btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.ll_ad;
      View llAd = ViewBindings.findChildViewById(rootView, id);
      if (llAd == null) {
        break missingId;
      }
      // Only reached once ll_ad exists, so AdBinding.bind always receives a non-null view.
      AdBinding binding_llAd = AdBinding.bind(llAd);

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

      return new ActivityCatelogBinding((LinearLayout) rootView, btnAll, btnAuthor, btnBack,
          btnSearch, binding_llAd, llParent, lvCatelog, tvAppTitle);
    }
    // Runs only after a break; the resource name turns the numeric ID into readable text for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
