/*
 * Lists settings categories and highlights the one at selectedPosition. The adapter holds that
 * index and passes it into each bind, where it is compared with the row's position.
 * setSelectedPosition moves the index and refreshes the old and new rows. A click only reports its
 * position; the highlight changes only when the caller then calls setSelectedPosition.
 */
package at.chaos.wellnesmanagement.utility.adabter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.models.SettingsCategory;

public class SettingsRecyclerViewAdapter extends BaseRecyclerViewAdapter<SettingsCategory, SettingsRecyclerViewAdapter.ViewHolder> {
    /**
     * The index of the highlighted row. A value that matches no row leaves every row
     * unhighlighted.
     */
    private int selectedPosition;
    private final OnItemClickListener listener;

    public SettingsRecyclerViewAdapter(Context context, Activity activity, int selectedPosition, OnItemClickListener listener) {
        super(context, activity);
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item_settings_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position), position, listener, selectedPosition);
    }

    /**
     * Both rows must be refreshed: the previous one to drop its highlight and the new one to gain
     * it. When both positions are equal, the same row is refreshed twice.
     */
    public void setSelectedPosition(int position) {
        int previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        LinearLayout container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            container = itemView.findViewById(R.id.container);
        }

        /**
         * isSelected is set to either true or false on every bind, so a recycled row never keeps
         * another row's highlight.
         */
        public void bind(SettingsCategory item, int position, OnItemClickListener listener, int selectedPosition) {
            icon.setImageResource(item.getIconResId());
            title.setText(item.getTitle());
            subtitle.setText(item.getSubtitle());

            itemView.setOnClickListener(v -> listener.onItemClick(position));

            boolean isSelected = position == selectedPosition;
            container.setSelected(isSelected);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
