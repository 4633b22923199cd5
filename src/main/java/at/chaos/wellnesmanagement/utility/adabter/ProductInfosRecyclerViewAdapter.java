/*
 * Binds order lines, each a product with an amount, into cards that show the name, code, unit
 * price, amount and line total, with an icon chosen by product type. Discount lines show their
 * total as a percentage and hide the amount and unit price. Card taps go to the supplied listener
 * by position.
 */
package at.chaos.wellnesmanagement.utility.adabter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.models.ProductInfo;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.utility.Formatter;

public class ProductInfosRecyclerViewAdapter extends BaseRecyclerViewAdapter<ProductInfo, ProductInfosRecyclerViewAdapter.ViewHolder> {
    public static final String TAG = ProductInfosRecyclerViewAdapter.class.getSimpleName();

    private final OnItemClickListener listener;

    public ProductInfosRecyclerViewAdapter(Context context, Activity activity, OnItemClickListener listener) {
        super(context, activity);
        this.listener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_product_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.bind(items.get(position), position, listener, context);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public ProductInfo productInfo;

        public final ImageView imageView;
        public final CardView cardView;
        public final TextView nameTextView;
        public final TextView codeTextView;
        public final TextView amountTextView;
        public final TextView priceEachTextView;
        public final TextView priceTextView;

        public ViewHolder(View view) {
            super(view);
            this.view = view;

            imageView = view.findViewById(R.id.product_info_image);
            cardView = view.findViewById(R.id.product_info_card);
            nameTextView = view.findViewById(R.id.product_info_name);
            codeTextView = view.findViewById(R.id.product_info_code);
            amountTextView = view.findViewById(R.id.product_info_amount);
            priceEachTextView = view.findViewById(R.id.product_info_price_each);
            priceTextView = view.findViewById(R.id.product_info_price);
        }

        /**
         * Rebinding a recycled holder overwrites every text and visibility set below, so all of
         * them must be set on every call.
         */
        public void bind(ProductInfo productInfo, int position, OnItemClickListener listener, Context context) {
            this.productInfo = productInfo;

            // A line can arrive without its product. requireProduct is called with the context to
            // fill it in, and every line below assumes getProduct() is non-null afterwards.
            if (productInfo.getProduct() == null)
                this.productInfo.requireProduct(context);

            nameTextView.setText(productInfo.getProduct().getName());
            codeTextView.setText(productInfo.getProduct().getCode());
            // Prefixed with "je", so the text reads "je " followed by the formatted unit price and
            // the euro sign.
            priceEachTextView.setText(String.format("je %s", Formatter.formatToTwoDigitDouble(productInfo.getProduct().getPrice(), "€")));
            // Shows the amount after an "x", so 3 becomes "x3".
            amountTextView.setText(String.format("x%d", productInfo.getAmount()));

            // Discount lines show their total with a percent sign and hide the amount and unit
            // price. Both branches set visibility explicitly because one holder can be reused for
            // discount and normal lines. INVISIBLE keeps the views' space so the card layout stays
            // the same.
            if (productInfo.getProduct().getType() == ProductType.Discount) {
                priceTextView.setText(Formatter.formatToTwoDigitDouble(productInfo.getTotal(), "%"));
                amountTextView.setVisibility(View.INVISIBLE);
                priceEachTextView.setVisibility(View.INVISIBLE);
            } else {
                priceTextView.setText(Formatter.formatToTwoDigitDouble(productInfo.getTotal(), "€"));
                amountTextView.setVisibility(View.VISIBLE);
                priceEachTextView.setVisibility(View.VISIBLE);
            }

            // Styling and Special share the square icon; the other types show none.
            switch (productInfo.getProduct().getType()) {
                case Manicure:
                    imageView.setImageResource(R.drawable.ic_circle);
                    break;
                case Pedicure:
                    imageView.setImageResource(R.drawable.ic_science);
                    break;
                case Creme:
                    imageView.setImageResource(R.drawable.ic_triangle);
                    break;
                case Styling:
                case Special:
                    imageView.setImageResource(R.drawable.ic_square);
                    break;
                default:
                    // Cleared, as a reused card may show another line's icon.
                    imageView.setImageDrawable(null);
                    break;
            }

            // Reports the position captured at this bind.
            cardView.setOnClickListener(e -> listener.onItemClick(position));
        }
    }
}
