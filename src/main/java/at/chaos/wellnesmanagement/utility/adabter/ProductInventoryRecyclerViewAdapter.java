/*
 * Lists products with their stored inventory amount, and lets the user change that amount through
 * an input dialog or delete the product through a confirmation dialog. Each time a row is bound,
 * onBindViewHolder reads the amount fresh from DatabaseService. It also builds two callbacks that
 * edit the adapter's items list and notify the RecyclerView, and hands them to ViewHolder.bind,
 * which runs them after a successful database write. A card click reports only the bound position
 * to the OnItemClickListener.
 */
package at.chaos.wellnesmanagement.utility.adabter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.models.InventoryAmount;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.utility.DialogBuilder;
import at.chaos.wellnesmanagement.utility.Formatter;
import at.chaos.wellnesmanagement.utility.Logger;

public class ProductInventoryRecyclerViewAdapter extends BaseRecyclerViewAdapter<Product, ProductInventoryRecyclerViewAdapter.ViewHolder> {
    /**
     * Used as the tag when a failed delete is logged in bind.
     */
    public static final String TAG = "ProductInventoryRecyclerViewAdapter";
    private final OnItemClickListener listener;

    public ProductInventoryRecyclerViewAdapter(Context context, Activity activity, OnItemClickListener listener) {
        super(context, activity);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_product_inventory, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Product product = items.get(position);
        // This is queried on every bind, so a rebound row shows the latest stored amount; a null
        // result hides the amount button in bind.
        InventoryAmount amount = DatabaseService.getInstance(context).getAmount(product.getId());

        // Runs after a product is deleted. notifyItemRemoved animates the row away, and
        // notifyItemRangeChanged rebinds the rows from position onward. Those rows need rebinding
        // because their click listeners captured their old positions: after removing index 2, the
        // old index 3 becomes 2 and must be rebound to capture it.
        Runnable removeRunnable = () -> {
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size());
        };

        // Rebinding this row makes onBindViewHolder read the amount from the database again, so
        // the button shows the saved value.
        Runnable changeRunnable = () -> notifyItemChanged(position);

        holder.bind(context, product, amount, position, listener, removeRunnable, changeRunnable);
    }

    /**
     * Holds the row's views, looked up once per inflated layout. Holders are reused, so bind must
     * overwrite every text, visibility and listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        /**
         * Set on each bind to the product the row currently shows.
         */
        public Product product;
        public final Button amountButton;
        public final CardView cardView;
        public final TextView nameTextView;
        public final TextView codeTextView;
        public final TextView priceTextView;
        public final ImageView productDelete;
        public final TextView productDescription;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            amountButton = view.findViewById(R.id.product_inventory_amount);
            cardView = view.findViewById(R.id.product_card);
            nameTextView = view.findViewById(R.id.product_inventory_name);
            codeTextView = view.findViewById(R.id.product_inventory_code);
            priceTextView = view.findViewById(R.id.product_inventory_price);
            productDelete = view.findViewById(R.id.product_delete);
            productDescription = view.findViewById(R.id.product_inventory_description);
        }

        /**
         * removeItem and changeItem may be null; each is then skipped after its database write.
         */
        public void bind(Context context, Product product, InventoryAmount amount, int position,
                         OnItemClickListener listener, Runnable removeItem, Runnable changeItem) {
            this.product = product;
            nameTextView.setText(product.getName());

            // Discount products show their price with a percent sign; all other types show it with
            // a euro sign.
            if (product.getType() == ProductType.Discount)
                priceTextView.setText(Formatter.formatToTwoDigitDouble(product.getPrice(), "%"));
            else
                priceTextView.setText(Formatter.formatToTwoDigitDouble(product.getPrice(), "\u20ac"));

            // INVISIBLE keeps the code's space in the layout. The description below uses GONE
            // instead, so its row collapses when empty.
            if (product.getCode() == null) {
                codeTextView.setVisibility(View.INVISIBLE);
            } else {
                codeTextView.setVisibility(View.VISIBLE);
                codeTextView.setText(product.getCode());
            }

            // getDescription is dereferenced directly, so every product here must have a non-null
            // description.
            if (product.getDescription().isEmpty()) {
                productDescription.setVisibility(View.GONE);
            } else {
                productDescription.setVisibility(View.VISIBLE);
                productDescription.setText(product.getDescription());
            }

            cardView.setOnClickListener(view -> listener.onItemClick(position));

            // The dialog's OK callback parses the input as an int, stores it on the captured
            // InventoryAmount and persists it. For example, "12" saves 12 and rebinds the row.
            // Input that does not parse shows a toast and returns before any database write.
            amountButton.setOnClickListener(view -> {
                DialogBuilder.showInputDialog(context, context.getString(R.string.change_available_amount),
                        context.getString(R.string.enter_a_new_amount),
                        context.getString(R.string.ok), context.getString(R.string.cancel),
                        input -> {
                            try {
                                // parseInt throws for empty text, decimals such as "1.5", and
                                // values outside the int range.
                                amount.setAmount(Integer.parseInt(input));
                            } catch (NumberFormatException e) {
                                // An empty field keeps the stored amount.
                                Toast.makeText(context, R.string.please_enter_a_valid_amount, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // updateAmount receives the same object that setAmount just changed.
                            DatabaseService.getInstance(context).updateAmount(amount);
                            if (changeItem != null)
                                changeItem.run();
                        },
                        null);
            });

            if (amount != null) {
                amountButton.setVisibility(View.VISIBLE);
                amountButton.setText(String.valueOf(amount.getAmount()));
            } else {
                amountButton.setVisibility(View.INVISIBLE);
            }

            // This runs after the amount check so that it can override the VISIBLE set there.
            // Products without an amount never show the button, even when an amount record exists.
            if (product.hasNoAmount())
                amountButton.setVisibility(View.INVISIBLE);

            // On confirm, the product is deleted from the database first, and only then removed
            // from the list. If deletion throws, removeItem is never reached, so the row stays;
            // the error is logged and the dialog dismissed. Cancel does nothing.
            productDelete.setOnClickListener(view -> {
                DialogBuilder.showConfirmationDialog(context,
                        context.getString(R.string.delete_product),
                        context.getString(R.string.are_you_sure_to_delete_the_product),
                        context.getString(R.string.ok), context.getString(R.string.cancel),
                        (dialog, which) -> {
                            try {
                                DatabaseService.getInstance(context).deleteProduct(product);
                                if (removeItem != null)
                                    removeItem.run();
                            } catch(Exception e) {
                                Logger.logException(e, "bind", TAG);
                                dialog.dismiss();
                            }
                        }, (dialog, which) -> {});
            });
        }
    }

    /**
     * Receives the position the row was bound at.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
