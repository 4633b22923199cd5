/*
 * Turns the product-info layout, whose root is a CardView, into typed references to its views. The
 * inflate overloads build the tree from R.layout.fragment_product_info and hand it to bind. bind
 * resolves eight descendants by id and takes the card itself from the root. Both inflate paths and
 * a caller holding an existing tree go through the same bind, so a missing id fails the same way
 * on every path.
 */
package at.chaos.wellnesmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.chaos.wellnesmanagement.R;

public final class FragmentProductInfoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Typed only as View, so widget-specific calls on it need a cast.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final TextView productInfoAmount;

  @NonNull
  public final LinearLayout productInfoAmountContainer;

  /**
   * The same object as rootView; bind fills both from the one cast root.
   */
  @NonNull
  public final CardView productInfoCard;

  @NonNull
  public final TextView productInfoCode;

  @NonNull
  public final ImageView productInfoImage;

  @NonNull
  public final TextView productInfoName;

  @NonNull
  public final TextView productInfoPrice;

  @NonNull
  public final TextView productInfoPriceEach;

  private FragmentProductInfoBinding(@NonNull CardView rootView, @NonNull View divider1,
      @NonNull TextView productInfoAmount, @NonNull LinearLayout productInfoAmountContainer,
      @NonNull CardView productInfoCard, @NonNull TextView productInfoCode,
      @NonNull ImageView productInfoImage, @NonNull TextView productInfoName,
      @NonNull TextView productInfoPrice, @NonNull TextView productInfoPriceEach) {
    this.rootView = rootView;
    this.divider1 = divider1;
    this.productInfoAmount = productInfoAmount;
    this.productInfoAmountContainer = productInfoAmountContainer;
    this.productInfoCard = productInfoCard;
    this.productInfoCode = productInfoCode;
    this.productInfoImage = productInfoImage;
    this.productInfoName = productInfoName;
    this.productInfoPrice = productInfoPrice;
    this.productInfoPriceEach = productInfoPriceEach;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProductInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is fixed at false so the inflater returns the card itself, and parent only supplies
    // the root's LayoutParams. The addView below needs a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_product_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, and the first absent view ends the walk, so the views after it are
   * never checked.
   */
  @NonNull
  public static FragmentProductInfoBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.divider_1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.product_info_amount;
      TextView productInfoAmount = ViewBindings.findChildViewById(rootView, id);
      if (productInfoAmount == null) {
        break missingId;
      }

      id = R.id.product_info_amount_container;
      LinearLayout productInfoAmountContainer = ViewBindings.findChildViewById(rootView, id);
      if (productInfoAmountContainer == null) {
        break missingId;
      }

      // The card is the root, and findChildViewById skips the root, so it is taken by a cast
      // instead of an id lookup. The cast throws ClassCastException if the root is not a CardView.
      // No id is set here, so a later failure reports the id of the next lookup.
      CardView productInfoCard = (CardView) rootView;

      id = R.id.product_info_code;
      TextView productInfoCode = ViewBindings.findChildViewById(rootView, id);
      if (productInfoCode == null) {
        break missingId;
      }

      id = R.id.product_info_image;
      ImageView productInfoImage = ViewBindings.findChildViewById(rootView, id);
      if (productInfoImage == null) {
        break missingId;
      }

      id = R.id.product_info_name;
      TextView productInfoName = ViewBindings.findChildViewById(rootView, id);
      if (productInfoName == null) {
        break missingId;
      }

      id = R.id.product_info_price;
      TextView productInfoPrice = ViewBindings.findChildViewById(rootView, id);
      if (productInfoPrice == null) {
        break missingId;
      }

      id = R.id.product_info_price_each;
      TextView productInfoPriceEach = ViewBindings.findChildViewById(rootView, id);
      if (productInfoPriceEach == null) {
        break missingId;
      }

      return new FragmentProductInfoBinding((CardView) rootView, divider1, productInfoAmount,
          productInfoAmountContainer, productInfoCard, productInfoCode, productInfoImage,
          productInfoName, productInfoPrice, productInfoPriceEach);
    }
    // id holds the last id tried, for example product_info_name if that was the first view not
    // found. getResourceName gives it in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
