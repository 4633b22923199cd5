/*
 * Binds a product card: name, code, description, amount, price, an image and a price container,
 * all under a CardView root. The root is also exposed as productCard. bind resolves the fields in
 * alphabetical order, so the root cast sits between the first and second lookups. The first absent
 * id ends binding with an exception naming it, and a non-CardView root fails with a
 * ClassCastException.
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

public final class FragmentProductBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView productAmount;

  /**
   * The same instance as rootView, so the card's appearance can be changed through this public
   * field.
   */
  @NonNull
  public final CardView productCard;

  @NonNull
  public final TextView productCode;

  @NonNull
  public final TextView productDescription;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productPrice;

  @NonNull
  public final LinearLayout productPriceContainer;

  private FragmentProductBinding(@NonNull CardView rootView, @NonNull TextView productAmount,
      @NonNull CardView productCard, @NonNull TextView productCode,
      @NonNull TextView productDescription, @NonNull ImageView productImage,
      @NonNull TextView productName, @NonNull TextView productPrice,
      @NonNull LinearLayout productPriceContainer) {
    this.rootView = rootView;
    this.productAmount = productAmount;
    this.productCard = productCard;
    this.productCode = productCode;
    this.productDescription = productDescription;
    this.productImage = productImage;
    this.productName = productName;
    this.productPrice = productPrice;
    this.productPriceContainer = productPriceContainer;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the card rather than the parent, which bind needs. Adding the
    // card afterwards with attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProductBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id for the error message.
    int id;
    missingId: {
      // If product_amount is missing, the error comes from this first lookup, before the root is
      // checked as a CardView.
      id = R.id.product_amount;
      TextView productAmount = ViewBindings.findChildViewById(rootView, id);
      if (productAmount == null) {
        break missingId;
      }

      // The root is taken directly instead of being looked up, because the field is the card
      // itself. Here a non-CardView root throws a ClassCastException, after product_amount was
      // already found.
      CardView productCard = (CardView) rootView;

      id = R.id.product_code;
      TextView productCode = ViewBindings.findChildViewById(rootView, id);
      if (productCode == null) {
        break missingId;
      }

      id = R.id.product_description;
      TextView productDescription = ViewBindings.findChildViewById(rootView, id);
      if (productDescription == null) {
        break missingId;
      }

      id = R.id.product_image;
      ImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      // product_price and product_price_container are distinct ids, and both must be present.
      id = R.id.product_price;
      TextView productPrice = ViewBindings.findChildViewById(rootView, id);
      if (productPrice == null) {
        break missingId;
      }

      id = R.id.product_price_container;
      LinearLayout productPriceContainer = ViewBindings.findChildViewById(rootView, id);
      if (productPriceContainer == null) {
        break missingId;
      }

      // The root appears both as the private root and as productCard.
      return new FragmentProductBinding((CardView) rootView, productAmount, productCard,
          productCode, productDescription, productImage, productName, productPrice,
          productPriceContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
