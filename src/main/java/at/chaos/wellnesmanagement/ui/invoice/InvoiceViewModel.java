/*
 * Holds one invoice and its product line list as LiveData for InvoiceFragment; the list starts
 * empty until the fragment passes the loaded lines to setProductInfos.
 */
package at.chaos.wellnesmanagement.ui.invoice;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.models.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class InvoiceViewModel extends ViewModel {
    private final MutableLiveData<List<ProductInfo>> productInfos;
    private final MutableLiveData<Invoice> invoice;

    public InvoiceViewModel(Invoice invoice) {
        this.productInfos = new MutableLiveData<>();
        this.invoice = new MutableLiveData<>();

        productInfos.setValue(new ArrayList<>());
        this.invoice.setValue(invoice);
    }

    /**
     * Exposed as read-only LiveData, so only setProductInfos changes the list.
     */
    public LiveData<List<ProductInfo>> getProductInfos() {
        return productInfos;
    }

    public void setProductInfos(List<ProductInfo> productInfos) {
        this.productInfos.setValue(productInfos);
    }


}
