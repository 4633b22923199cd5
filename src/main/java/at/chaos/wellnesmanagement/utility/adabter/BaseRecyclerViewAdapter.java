/*
 * Common base for the list adapters: it holds the item list, context and activity, counts the
 * items, and adds or removes an item followed by a full redraw.
 */
package at.chaos.wellnesmanagement.utility.adabter;

import android.app.Activity;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerViewAdapter<TItem, TViewHolder extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<TViewHolder> {

    protected List<TItem> items;
    protected Context context;
    protected Activity activity;

    /**
     * Adding and removing both need setItems to have supplied a modifiable list first.
     * notifyDataSetChanged then rebinds every row.
     */
    public void addItem(TItem item) {
        items.add(item);
        notifyDataSetChanged();
    }
    public void removeItem(TItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Until setItems is called the list is null, and the adapter shows no rows.
        return items == null ? 0 : items.size();
    }

    public BaseRecyclerViewAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Does not notify the adapter, so callers must refresh the view after replacing the list.
     */
    public void setItems(List<TItem> items) {
        this.items = items;
    }
}
