/*
 * Binds one log-entry card: an icon and four text views under a CardView root. The root also fills
 * the cardView field, so both hold the same object. bind casts the root, finds the children in
 * field order, and throws naming the first id that is absent.
 */
package at.chaos.wellnesmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.chaos.wellnesmanagement.R;

public final class FragmentItemLogEntryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The same instance as rootView, exposed publicly because getRoot is the only other way to reach
   * it.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView imageLogIcon;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView textTag;

  @NonNull
  public final TextView textType;

  private FragmentItemLogEntryBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull ImageView imageLogIcon, @NonNull TextView textDate, @NonNull TextView textMessage,
      @NonNull TextView textTag, @NonNull TextView textType) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.imageLogIcon = imageLogIcon;
    this.textDate = textDate;
    this.textMessage = textMessage;
    this.textTag = textTag;
    this.textType = textType;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemLogEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemLogEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the inflated root needs attach false here. The manual addView then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_item_log_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemLogEntryBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id for the error message.
    int id;
    missingId: {
      // This field is the root view itself, so it is cast rather than searched for among the views
      // below it. A root of another class throws a ClassCastException before any lookup.
      CardView cardView = (CardView) rootView;

      // Lookups run in field order. If text_message is missing, the icon and date lookups succeed
      // first and the error names text_message.
      id = R.id.image_log_icon;
      ImageView imageLogIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageLogIcon == null) {
        break missingId;
      }

      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_message;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.text_tag;
      TextView textTag = ViewBindings.findChildViewById(rootView, id);
      if (textTag == null) {
        break missingId;
      }

      id = R.id.text_type;
      TextView textType = ViewBindings.findChildViewById(rootView, id);
      if (textType == null) {
        break missingId;
      }

      // The root is passed twice, once as the private root and once as cardView.
      return new FragmentItemLogEntryBinding((CardView) rootView, cardView, imageLogIcon, textDate,
          textMessage, textTag, textType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
