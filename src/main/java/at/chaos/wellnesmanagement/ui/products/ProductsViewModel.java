/*
 * Keeps the product list for ProductsFragment and turns user actions into navigation. A row
 * position becomes a "ProductId" argument for the edit action, and the add action goes to the
 * create screen with no arguments.
 */
package at.chaos.wellnesmanagement.ui.products;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.utility.Navigator;

import java.util.ArrayList;
import java.util.List;

public class ProductsViewModel extends ViewModel {

    private final MutableLiveData<List<Product>> products;

    public ProductsViewModel() {
        products = new MutableLiveData<>();
        // The empty initial list keeps getValue() non-null before the first setProducts call.
        products.setValue(new ArrayList<>());
    }

    public LiveData<List<Product>> getProducts() {
        return products;
    }
    public void setProducts(List<Product> products) {
        this.products.setValue(products);
    }
    public void navigateToDetailFragment(Context context, int position){
        Bundle bundle = new Bundle();
        // The position indexes the list from setProducts; for example, position 0 sends the
        // toString form of the first product's id to the edit screen.
        bundle.putString("ProductId", products.getValue().get(position).getId().toString());
        Navigator.navigateTo(context, R.id.action_navigation_products_to_editProductFragment, bundle);
    }
    public void navigateToCreateProductFragment(Context context){
        // This overload of navigateTo is called without a bundle, so the create screen receives no
        // arguments.
        Navigator.navigateTo(context, R.id.action_navigation_products_to_createProductFragment);
    }
}
