/*
 * Lists products for selection and shows each one's amount from a list passed in through
 * setInventoryAmounts. Every bind scans that list for the entry whose product id matches the row's
 * product. A card whose amount is 0 is disabled. A click reports the position together with the
 * matched amount, which is null when no entry matched.
 */
package at.chaos.wellnesmanagement.utility.adabter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.models.InventoryAmount;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.utility.Formatter;

import java.util.ArrayList;

public class ProductsRecyclerViewAdapter extends BaseRecyclerViewAdapter<Product, ProductsRecyclerViewAdapter.ViewHolder> {
    public static final String TAG = "ProductsRecyclerViewAdapter";
    private final OnItemClickListener listener;
    /**
     * Must be set before the first bind, because onBindViewHolder iterates it without a null
     * check.
     */
    private ArrayList<InventoryAmount> inventoryAmounts;

    /**
     * Only swaps the reference and notifies nothing, so visible rows keep their old amounts until
     * they are rebound.
     */
    public void setInventoryAmounts(ArrayList<InventoryAmount> inventoryAmounts) {
        this.inventoryAmounts = inventoryAmounts;
    }

    public ProductsRecyclerViewAdapter(Context context, Activity activity, OnItemClickListener listener) {
        super(context, activity);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_product, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Product product = items.get(position);
        // Stays null when no entry matches the product; bind then shows 0 and leaves the card
        // enabled.
        InventoryAmount amount = null;
        // A linear scan on every bind where the first match wins. requireProduct resolves each
        // entry's product, and the ids are compared with equals.
        for (InventoryAmount item : inventoryAmounts) {
            if (item.requireProduct(context).getId().equals(product.getId())) {
                amount = item;
                break;
            }
        }

        holder.bind(product, amount, position, listener, context);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public Product product;
        /**
         * The amount bound to this row, possibly null.
         */
        public InventoryAmount inventoryAmount;

        public final ImageView imageView;
        public final CardView cardView;
        public final TextView nameTextView;
        public final TextView descriptionTextView;
        public final TextView codeTextView;
        public final TextView priceTextView;
        public final TextView amountTextView;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            imageView = view.findViewById(R.id.product_image);
            cardView = view.findViewById(R.id.product_card);
            nameTextView = view.findViewById(R.id.product_name);
            descriptionTextView = view.findViewById(R.id.product_description);
            codeTextView = view.findViewById(R.id.product_code);
            priceTextView = view.findViewById(R.id.product_price);
            amountTextView = view.findViewById(R.id.product_amount);
        }

        public void bind(Product product, InventoryAmount amount, int position, OnItemClickListener listener, Context context) {
            this.product = product;
            nameTextView.setText(product.getName());

            if (product.getDescription().isEmpty()) {
                descriptionTextView.setVisibility(View.GONE);
            } else {
                descriptionTextView.setVisibility(View.VISIBLE);
                descriptionTextView.setText(product.getDescription());
            }

            if (product.getType() == ProductType.Discount)
                priceTextView.setText(Formatter.formatToTwoDigitDouble(product.getPrice(), "%"));
            else
                priceTextView.setText(Formatter.formatToTwoDigitDouble(product.getPrice(), "\u20ac"));

            codeTextView.setText(product.getCode());

            this.inventoryAmount = amount;
            // Defaults to 0 so the label has a number even when no amount record exists.
            int amountValue = 0;

            if (amount != null) {
                amountValue = amount.getAmount();
                // A card with an amount of 0 is disabled, so its click listener doesn't fire.
                cardView.setEnabled(!(amountValue == 0));
            } else {
                // Reset, as a reused card may have been disabled for another product.
                cardView.setEnabled(true);
            }

            // Cleared first so that a hidden view holds no text from an earlier product.
            amountTextView.setText("");

            if (product.hasNoAmount()) {
                amountTextView.setVisibility(View.INVISIBLE);
            } else {
                amountTextView.setVisibility(View.VISIBLE);
                // Joins the localized label and the integer with nothing in between; an amount of
                // 5 shows the label followed directly by 5.
                amountTextView.setText(String.format("%s%d", context.getString(R.string.amount_), amountValue));
            }

            // The captured amount may be null, so the listener must handle that case.
            cardView.setOnClickListener(view -> listener.onItemClick(position, amount));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, InventoryAmount amount);
    }
}
