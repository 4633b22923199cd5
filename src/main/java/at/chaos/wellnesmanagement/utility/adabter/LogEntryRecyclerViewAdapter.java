/*
 * Binds log entries into cards that show the tag, creation time, level name and message, with an
 * icon chosen by level. Tapping a card opens a details dialog for that entry through
 * DialogBuilder.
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
import at.chaos.wellnesmanagement.models.LogEntry;
import at.chaos.wellnesmanagement.utility.DialogBuilder;

/**
 * {@link RecyclerView.Adapter} that can display a {@link LogEntry} and makes a call to the
 * specified {@link OnItemClickListener}.
 */
public class LogEntryRecyclerViewAdapter extends BaseRecyclerViewAdapter<LogEntry, LogEntryRecyclerViewAdapter.ViewHolder> {
    public static final String TAG = LogEntryRecyclerViewAdapter.class.getSimpleName();

    private final OnItemClickListener listener;

    public LogEntryRecyclerViewAdapter(Context context, Activity activity, OnItemClickListener listener) {
        super(context, activity);
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item_log_entry, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LogEntry item = items.get(position);
        // Each row gets a click action built here around the entry read for this position. A tap
        // always opens the details for that entry; the index passed to the callback is not used.
        holder.bind(item, position, (i) -> DialogBuilder.showLogDetailsDialog(context, item), context);
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LogEntry logEntry;
        public final CardView cardView;
        public final TextView tagTextView;
        public final TextView dateTextView;
        public final TextView typeTextView;
        public final ImageView typeImageView;
        public final TextView messageTextView;

        public ViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);
            tagTextView = view.findViewById(R.id.text_tag);
            dateTextView = view.findViewById(R.id.text_date);
            typeTextView = view.findViewById(R.id.text_type);
            typeImageView = view.findViewById(R.id.image_log_icon);
            messageTextView = view.findViewById(R.id.text_message);
        }

        /**
         * The position is passed only to the click listener.
         */
        public void bind(LogEntry logEntry, int position, OnItemClickListener listener, Context context) {
            this.logEntry = logEntry;

            // Set log entry details
            tagTextView.setText(logEntry.getTag());
            // The creation time is shown exactly as getCreatedAt returns it, with no formatting.
            dateTextView.setText(logEntry.getCreatedAt());
            // Shows the enum constant name unchanged, for example "Warning".
            typeTextView.setText(logEntry.getType().name());
            messageTextView.setText(logEntry.getDescription());
            cardView.setOnClickListener(v -> listener.onItemClick(position));

            // Set image based on log level
            switch (logEntry.getType()) {
                // Info, Debug, Warning and Exception each set their own icon, replacing the
                // drawable a recycled holder showed for its previous entry.
                case Info:
                    typeImageView.setImageResource(R.drawable.ic_info);
                    break;
                case Debug:
                    typeImageView.setImageResource(R.drawable.ic_debug);
                    break;
                case Warning:
                    typeImageView.setImageResource(R.drawable.ic_warning);
                    break;
                case Exception:
                    typeImageView.setImageResource(R.drawable.ic_error);
                    break;
            }
        }
    }
}
