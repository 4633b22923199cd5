/*
 * Turns the product-inventory layout, rooted at a CardView, into typed references to its card,
 * containers, texts, images and one Button. The inflate overloads build the tree from
 * R.layout.fragment_product_inventory and hand it to bind. bind takes the card from the root,
 * resolves nine descendants by id and passes everything to the private constructor. A missing id
 * makes bind throw a NullPointerException that names it, so any binding that is returned has every
 * field set.
 */
package at.chaos.wellnesmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.chaos.wellnesmanagement.R;

public final class FragmentProductInventoryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The same object as rootView, reachable both here and through getRoot.
   */
  @NonNull
  public final CardView productCard;

  @NonNull
  public final LinearLayout productContainer;

  @NonNull
  public final ImageView productDelete;

  /**
   * Typed as Button, which extends TextView, so both text setters and click listeners apply to it.
   */
  @NonNull
  public final Button productInventoryAmount;

  @NonNull
  public final TextView productInventoryCode;

  @NonNull
  public final TextView productInventoryDescription;

  @NonNull
  public final ImageView productInventoryImage;

  @NonNull
  public final TextView productInventoryName;

  @NonNull
  public final TextView productInventoryPrice;

  @NonNull
  public final LinearLayout productInventoryPriceContainer;

  private FragmentProductInventoryBinding(@NonNull CardView rootView,
      @NonNull CardView productCard, @NonNull LinearLayout productContainer,
      @NonNull ImageView productDelete, @NonNull Button productInventoryAmount,
      @NonNull TextView productInventoryCode, @NonNull TextView productInventoryDescription,
      @NonNull ImageView productInventoryImage, @NonNull TextView productInventoryName,
      @NonNull TextView productInventoryPrice,
      @NonNull LinearLayout productInventoryPriceContainer) {
    this.rootView = rootView;
    this.productCard = productCard;
    this.productContainer = productContainer;
    this.productDelete = productDelete;
    this.productInventoryAmount = productInventoryAmount;
    this.productInventoryCode = productInventoryCode;
    this.productInventoryDescription = productInventoryDescription;
    this.productInventoryImage = productInventoryImage;
    this.productInventoryName = productInventoryName;
    this.productInventoryPrice = productInventoryPrice;
    this.productInventoryPriceContainer = productInventoryPriceContainer;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProductInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is fixed at false so the card itself comes back, and parent only supplies
    // LayoutParams. addView then needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_product_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProductInventoryBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The card is the root, which findChildViewById does not search, so it is taken by a cast.
      // The cast runs before any lookup, so a root of the wrong type throws ClassCastException
      // before any missing view is reported. id is still unassigned at this point, which the
      // compiler accepts only because every break follows an assignment to id.
      CardView productCard = (CardView) rootView;

      id = R.id.product_container;
      LinearLayout productContainer = ViewBindings.findChildViewById(rootView, id);
      if (productContainer == null) {
        break missingId;
      }

      id = R.id.product_delete;
      ImageView productDelete = ViewBindings.findChildViewById(rootView, id);
      if (productDelete == null) {
        break missingId;
      }

      id = R.id.product_inventory_amount;
      Button productInventoryAmount = ViewBindings.findChildViewById(rootView, id);
      if (productInventoryAmount == null) {
        break missingId;
      }

      id = R.id.product_inventory_code;
      TextView productInventoryCode = ViewBindings.findChildViewById(rootView, id);
      if (productInventoryCode == null) {
        break missingId;
      }

      id = R.id.product_inventory_description;
      TextView productInventoryDescription = ViewBindings.findChildViewById(rootView, id);
      if (productInventoryDescription == null) {
        break missingId;
      }

      id = R.id.product_inventory_image;
      ImageView productInventoryImage = ViewBindings.findChildViewById(rootView, id);
      if (productInventoryImage == null) {
        break missingId;
      }

      id = R.id.product_inventory_name;
      TextView productInventoryName = ViewBindings.findChildViewById(rootView, id);
      if (productInventoryName == null) {
        break missingId;
      }

      id = R.id.product_inventory_price;
      TextView productInventoryPrice = ViewBindings.findChildViewById(rootView, id);
      if (productInventoryPrice == null) {
        break missingId;
      }

      id = R.id.product_inventory_price_container;
      LinearLayout productInventoryPriceContainer = ViewBindings.findChildViewById(rootView, id);
      if (productInventoryPriceContainer == null) {
        break missingId;
      }

      // The same cast root is passed twice, once as rootView and once as productCard.
      return new FragmentProductInventoryBinding((CardView) rootView, productCard, productContainer,
          productDelete, productInventoryAmount, productInventoryCode, productInventoryDescription,
          productInventoryImage, productInventoryName, productInventoryPrice,
          productInventoryPriceContainer);
    }
    // Example: if product_inventory_price alone is missing, the walk stops there, id names it, and
    // getResourceName gives its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
