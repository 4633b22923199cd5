/*
 * Turns the products screen layout into typed references to a FloatingActionButton and a
 * RecyclerView under a ConstraintLayout root. inflate builds the tree from
 * R.layout.fragment_products and calls bind. bind checks the two ids in order and either
 * constructs the binding or throws, naming the first id it could not find.
 */
package at.chaos.wellnesmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.chaos.wellnesmanagement.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentProductsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton addProduct;

  @NonNull
  public final RecyclerView products;

  private FragmentProductsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton addProduct, @NonNull RecyclerView products) {
    this.rootView = rootView;
    this.addProduct = addProduct;
    this.products = products;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProductsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies the root's LayoutParams, since attach is fixed at false. A true
    // attachToParent therefore needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_products, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProductsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.add_product;
      FloatingActionButton addProduct = ViewBindings.findChildViewById(rootView, id);
      if (addProduct == null) {
        break missingId;
      }

      id = R.id.products;
      RecyclerView products = ViewBindings.findChildViewById(rootView, id);
      if (products == null) {
        break missingId;
      }

      // This is reached only when both lookups succeeded; the cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new FragmentProductsBinding((ConstraintLayout) rootView, addProduct, products);
    }
    // Example: with add_product present and products absent, id was last set to R.id.products, so
    // the message names products.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
