/*
 * Binds the single text view of dialog_security_privacy_protocol, whose root is a
 * NestedScrollView. inflate builds the layout unattached and passes its root to bind. bind returns
 * a binding that holds the root and tv. If tv is absent, it throws a NullPointerException naming
 * that id.
 */
package org.vv.classify.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.vv.classify.R;

/**
 * Binding for dialog_security_privacy_protocol: one scrolling text view.
 */
public final class DialogSecurityPrivacyProtocolBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView tv;

  private DialogSecurityPrivacyProtocolBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView tv) {
    this.rootView = rootView;
    this.tv = tv;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSecurityPrivacyProtocolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view afterwards keeps the layout's own root as
    // the view that bind receives. If attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.dialog_security_privacy_protocol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSecurityPrivacyProtocolBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // tv is the only required view, so any failure message names this id.
      id = R.id.tv;
      TextView tv = ViewBindings.findChildViewById(rootView, id);
      if (tv == null) {
        break missingId;
      }

      // This cast fails with a ClassCastException if the view given to bind is not a
      // NestedScrollView.
      return new DialogSecurityPrivacyProtocolBinding((NestedScrollView) rootView, tv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
