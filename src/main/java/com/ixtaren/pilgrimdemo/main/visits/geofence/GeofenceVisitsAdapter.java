/*
 * RecyclerView adapter for one flat list that mixes date headers with geofence visits, as built by
 * GeofenceVisitsViewModel. The item's class picks the row type: DateItem maps to view type 0 and
 * GeofenceVisit to 1, and each type has its own layout and holder. setItems replaces the whole
 * list and redraws it. onBindViewHolder decides for each row whether a visit gets a bottom border
 * by looking at the item after it.
 */
package com.ixtaren.pilgrimdemo.main.visits.geofence;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.model.GeofenceVisit;
import com.ixtaren.pilgrimdemo.util.DateFormats;
import com.ixtaren.pilgrimdemo.util.images.ImageViewTarget;

import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class GeofenceVisitsAdapter extends RecyclerView.Adapter<GeofenceVisitsAdapter.ItemHolder> {

    public static final Companion Companion = new Companion();

    /**
     * Starts empty so getItemCount is 0 before the first setItems; setItems stores the given list
     * itself, not a copy.
     */
    private List<? extends ListItem> visits = CollectionsKt.emptyList();

    /**
     * Row marker type; only DateItem and GeofenceVisit are handled, and any other implementation
     * makes getItemViewType throw.
     */
    public interface ListItem {
    }

    @Override
    public int getItemCount() {
        return visits.size();
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = getItem(position);
        if (item instanceof DateItem) {
            return 0;
        }
        if (item instanceof GeofenceVisit) {
            return 1;
        }
        // Reached only for a ListItem that is neither a header nor a visit.
        throw new IllegalStateException("Unknown item " + getItem(position));
    }

    private ListItem getItem(int position) {
        return visits.get(position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup container, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // These cases must match the numbers returned by getItemViewType, or creation throws.
        switch (viewType) {
            case 0:
                return new DateHolder(inflater.inflate(2131492932, container, false));
            case 1:
                return new GeofenceVisitHolder(inflater.inflate(2131492935, container, false));
            default:
                throw new IllegalStateException("Unknown viewType " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // A visit row has a border only when the next row is also a visit, so the last visit
        // before a date header and the last row overall have none. Example: for [date, visitA,
        // visitB, date, visitC], only visitA gets a border.
        boolean showBorder = getItemViewType(position) == 1 && position + 1 < getItemCount()
                && getItemViewType(position + 1) == 1;
        holder.bind(getItem(position), showBorder);
    }

    public final void setItems(List<? extends ListItem> items) {
        this.visits = items;
        // Every row is rebound with no diffing, so each new state redraws the whole list.
        notifyDataSetChanged();
    }

    public abstract static class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }

        /** @param showBottomBorder is used for geofence visits and is ignored for other items. */
        public abstract void bind(ListItem item, boolean showBottomBorder);
    }

    public static final class DateItem implements ListItem {

        /**
         * Epoch milliseconds taken from the enter time of the first visit under this header; only
         * its date is shown.
         */
        private final long timestamp;

        public DateItem(long timestamp) {
            this.timestamp = timestamp;
        }

        public final long getTimestamp() {
            return timestamp;
        }
    }

    public static final class DateHolder extends ItemHolder {

        public DateHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ListItem item, boolean showBottomBorder) {
            // The cast holds because view type 0, and so a DateHolder, is only used for DateItem
            // rows.
            DateItem dateItem = (DateItem) item;
            String date = DateFormats.Companion.getDateFormat().format(new Date(dateItem.getTimestamp()));
            TextView tvDate = itemView.findViewById(R.id.tvDate);
            // toUpperCase without arguments uses the device's default locale.
            tvDate.setText(date.toUpperCase());
        }
    }

    public static final class GeofenceVisitHolder extends ItemHolder {

        public GeofenceVisitHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ListItem item, boolean showBottomBorder) {
            GeofenceVisit visit = (GeofenceVisit) item;
            View view = itemView;

            // The border is set both ways because holders are recycled between rows.
            if (showBottomBorder) {
                view.findViewById(R.id.viewBottomBorder).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.viewBottomBorder).setVisibility(View.GONE);
            }

            String categoryImageUrl = visit.getCategoryImageUrl();
            // Without a URL no load starts, and the image view is cleared of the previous row's
            // image and circle.
            if (categoryImageUrl != null) {
                Glide.with(itemView.getContext())
                        .load(categoryImageUrl)
                        .into(new ImageViewTarget((ImageView) view.findViewById(R.id.imageViewCategory),
                                null, true));
            } else {
                ImageView imageViewCategory = view.findViewById(R.id.imageViewCategory);
                Glide.clear(imageViewCategory);
                imageViewCategory.setBackground(null);
            }
            TextView textViewVenueName = view.findViewById(R.id.textViewVenueName);
            textViewVenueName.setText(visit.getGeofenceName());
            // The radius text is cleared when the radius is null.
            TextView textViewGeofenceRadius = view.findViewById(R.id.textViewGeofenceRadius);
            if (visit.getRadius() != null) {
                // The radius is passed as the format argument of a fixed string resource.
                textViewGeofenceRadius.setText(view.getContext().getString(
                        2131755245, visit.getRadius()));
            } else {
                textViewGeofenceRadius.setText("");
            }
            TextView textViewEnterTime = view.findViewById(R.id.textViewEnterTime);
            // Enter is always formatted, to the second, as a time of day.
            textViewEnterTime.setText(DateFormats.Companion.getTimeWithSecondsFormat()
                    .format(new Date(visit.getEnter())));

            TextView textViewDwell = view.findViewById(R.id.textViewDwell);
            TextView textViewDwellTime = view.findViewById(R.id.textViewDwellTime);
            // Dwell goes through the same clock-time format as enter and exit, so it is treated as
            // a timestamp, not a duration; the label and the value appear or hide together.
            if (visit.getDwell() != null) {
                textViewDwell.setVisibility(View.VISIBLE);
                textViewDwellTime.setVisibility(View.VISIBLE);
                textViewDwellTime.setText(DateFormats.Companion.getTimeWithSecondsFormat()
                        .format(new Date(visit.getDwell())));
            } else {
                textViewDwell.setVisibility(View.GONE);
                textViewDwellTime.setVisibility(View.GONE);
            }

            TextView textViewExitTime = view.findViewById(R.id.textViewExitTime);
            TextView textViewExit = view.findViewById(R.id.textViewExit);
            // Without an exit, both the exit label and the exit time are hidden, and they are
            // shown again when a recycled row has one.
            if (visit.getExit() != null) {
                textViewExitTime.setVisibility(View.VISIBLE);
                textViewExit.setVisibility(View.VISIBLE);
                textViewExitTime.setText(DateFormats.Companion.getTimeWithSecondsFormat()
                        .format(new Date(visit.getExit())));
            } else {
                textViewExitTime.setVisibility(View.GONE);
                textViewExit.setVisibility(View.GONE);
            }
        }
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
