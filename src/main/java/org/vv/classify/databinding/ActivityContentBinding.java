/*
 * Binds the activity_content layout to typed fields: title, author and description text, a scroll
 * view, buttons for going back and recording, a play button, favorite and font-size icons, an
 * inner layout and an ad include. inflate builds the layout and passes it to bind, which checks
 * every required child by ID before the private constructor stores them. If a child is missing,
 * bind throws a NullPointerException naming that view's resource, so a changed layout fails when
 * the binding is created rather than when a field is used.
 */
package org.vv.classify.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.vv.classify.R;

public final class ActivityContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnRecord;

  @NonNull
  public final ImageButton ibPlay;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final ImageView ivFontBig;

  @NonNull
  public final ImageView ivFontSmall;

  /**
   * Found by ID, unlike llParent, which is the root itself.
   */
  @NonNull
  public final LinearLayout linearLayout1;

  /**
   * Nested binding for the ad include, giving typed access to its own views.
   */
  @NonNull
  public final AdBinding llAd;

  /**
   * The root view under its layout name; the same object getRoot() returns.
   */
  @NonNull
  public final LinearLayout llParent;

  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final TextView tvAppTitle;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind after every view has been found.
   */
  private ActivityContentBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnRecord, @NonNull ImageButton ibPlay, @NonNull ImageView ivFavorite,
      @NonNull ImageView ivFontBig, @NonNull ImageView ivFontSmall,
      @NonNull LinearLayout linearLayout1, @NonNull AdBinding llAd, @NonNull LinearLayout llParent,
      @NonNull ScrollView scrollView1, @NonNull TextView tvAppTitle, @NonNull TextView tvAuthor,
      @NonNull TextView tvDesc, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRecord = btnRecord;
    this.ibPlay = ibPlay;
    this.ivFavorite = ivFavorite;
    this.ivFontBig = ivFontBig;
    this.ivFontSmall = ivFontSmall;
    this.linearLayout1 = linearLayout1;
    this.llAd = llAd;
    this.llParent = llParent;
    this.scrollView1 = scrollView1;
    this.tvAppTitle = tvAppTitle;
    this.tvAuthor = tvAuthor;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the root the binding was created from, for setContentView or adding to a parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's XML layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here even when requested; attaching happens next by addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Thirteen lookups, each followed by a null check; the first failure breaks with id still set,
    // so a missing tv_desc yields "Missing required view with ID: " followed by that view's
    // resource name.
    missingId: {
      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnRecord;
      Button btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.ib_play;
      ImageButton ibPlay = ViewBindings.findChildViewById(rootView, id);
      if (ibPlay == null) {
        break missingId;
      }

      id = R.id.iv_favorite;
      ImageView ivFavorite = ViewBindings.findChildViewById(rootView, id);
      if (ivFavorite == null) {
        break missingId;
      }

      id = R.id.iv_font_big;
      ImageView ivFontBig = ViewBindings.findChildViewById(rootView, id);
      if (ivFontBig == null) {
        break missingId;
      }

      id = R.id.iv_font_small;
      ImageView ivFontSmall = ViewBindings.findChildViewById(rootView, id);
      if (ivFontSmall == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.ll_ad;
      View llAd = ViewBindings.findChildViewById(rootView, id);
      if (llAd == null) {
        break missingId;
      }
      // Only built once ll_ad was found, so the nested bind never sees null.
      AdBinding binding_llAd = AdBinding.bind(llAd);

      // The root is cast instead of looked up, so it must be a LinearLayout.
      LinearLayout llParent = (LinearLayout) rootView;

      id = R.id.scrollView1;
      ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView1 == null) {
        break missingId;
      }

      id = R.id.tv_app_title;
      TextView tvAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppTitle == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Every argument has passed its null check, which backs the @NonNull marks on the fields.
      return new ActivityContentBinding((LinearLayout) rootView, btnBack, btnRecord, ibPlay,
          ivFavorite, ivFontBig, ivFontSmall, linearLayout1, binding_llAd, llParent, scrollView1,
          tvAppTitle, tvAuthor, tvDesc, tvTitle);
    }
    // Only reached through a break; getResourceName turns the stored ID into its full name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
