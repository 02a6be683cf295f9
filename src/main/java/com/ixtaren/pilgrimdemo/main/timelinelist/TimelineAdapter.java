/*
 * Feeds a RecyclerView with a timeline made of visit rows, date headers and an optimizing row.
 * getItemViewType maps each item's class to a view type code of 1, 2 or 4. onCreateViewHolder
 * inflates the holder for that code, and onBindViewHolder casts the item back and hands it to that
 * holder's bind. The adapter owns one list: setItems replaces all of it, and setOptimizing adds or
 * removes the shared OptimizingItem at index 0. Visit clicks go to the function passed to the
 * constructor.
 */
package com.ixtaren.pilgrimdemo.main.timelinelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixtaren.pilgrim.LocationType;
import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.model.PilgrimVisit;
import com.ixtaren.pilgrimdemo.util.DateFormats;
import com.ixtaren.pilgrimdemo.util.ExtensionsKt;
import com.ixtaren.pilgrimdemo.util.images.ImageViewTarget;
import com.ixtaren.pilgrimdemo.views.PulsatorLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.ItemHolder> {

    public static final Companion Companion = new Companion();

    /**
     * Common base so one adapter can hold all three row kinds; it adds nothing to ViewHolder.
     */
    public static abstract class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View view) {
            super(view);
        }
    }

    /**
     * Row for a PilgrimVisit. bind sets each view it touches in both branches of each choice, so a
     * recycled row keeps nothing from the visit it showed before.
     */
    public static final class VisitHolder extends ItemHolder {

        public VisitHolder(View view) {
            super(view);
        }

        public final void bind(PilgrimVisit visit) {
            Context context = itemView.getContext();

            DrawableRequestBuilder<?> target = null;
            RequestManager glide = Glide.with(context);

            // A photo takes precedence. Home and work fall back to fixed drawables. Any other type
            // without a photo starts no image request and clears the picture of the visit shown
            // before.
            if ((visit.getPhoto() == null ? null : ExtensionsKt.copyPhoto(visit.getPhoto())) != null) {
                target = glide.load(ExtensionsKt.copyPhoto(visit.getPhoto()));
            } else {
                if (visit.getType() == LocationType.HOME) {
                    // With a null model the request fails at once, so the error drawable given
                    // here is what the view ends up showing.
                    target = glide.load((String) null).error(2131165353);
                } else if (visit.getType() == LocationType.WORK) {
                    target = glide.load((String) null).error(2131165344);
                }
            }
            if(target != null) {
                // the highlighted flag is left at false, the target's default
                target.into(new ImageViewTarget((ImageView) itemView.findViewById(R.id.ivCategory), visit, false));
            } else {
                // Clearing the earlier request empties the image; the circle goes separately.
                ImageView ivCategory = itemView.findViewById(R.id.ivCategory);
                Glide.clear(ivCategory);
                ivCategory.setBackground(null);
            }

            ((TextView) itemView.findViewById(R.id.tvVenueName)).setText(
                    visit.getType() == LocationType.WORK
                            ? context.getString(2131755339)
                            : visit.getType() == LocationType.HOME
                            ? context.getString(2131755128)
                            : visit.getVenueName()
            );

            // SUPERVENUES
            if (!visit.getSupervenues().isEmpty() && !CollectionsKt.first(visit.getSupervenues()).isEmpty()) {
                // The row appears only when the list has entries and its first entry is non-empty.
                // The whole list is joined with ", " with no prefix, suffix or limit, so ["A",
                // "B"] becomes "A, B" before it goes into the format string.
                TextView tvSuper = (TextView) itemView.findViewById(R.id.tvVenueSuper);
                tvSuper.setVisibility(View.VISIBLE);
                tvSuper.setText(context.getString(
                        2131755309,
                        CollectionsKt.joinToString(visit.getSupervenues(), ", ", "", "", -1, "...", null)
                )
                );
            } else {
                ((TextView) itemView.findViewById(R.id.tvVenueSuper)).setVisibility(View.GONE);
            }

            // DATES
            String arrivalDate = DateFormats.Companion.getTimeFormat().format(new Date(visit.getArrival()));
            // A departure of 0 or less marks a visit still in progress: only the arrival time is
            // shown and the here-now group and pulse start. A positive departure shows both times,
            // hides the group and stops the pulse, which a recycled row needs.
            if (visit.getDeparture() > 0L) {
                String departureDate = DateFormats.Companion.getTimeFormat().format(new Date(visit.getDeparture()));
                ((TextView) itemView.findViewById(R.id.tvVisitTime)).setText(
                        context.getString(2131755311, arrivalDate, departureDate)
                );
                itemView.findViewById(R.id.groupHereNow).setVisibility(View.GONE);
                ((PulsatorLayout) itemView.findViewById(R.id.pulse)).stop();
            } else {
                ((TextView) itemView.findViewById(R.id.tvVisitTime)).setText(arrivalDate);
                itemView.findViewById(R.id.groupHereNow).setVisibility(View.VISIBLE);
                ((PulsatorLayout) itemView.findViewById(R.id.pulse)).start();
            }

            ((TextView) itemView.findViewById(R.id.tvVisitConfidence)).setText(
                    context.getString(2131755284,
                            StringsKt.capitalize(
                                    visit.getConfidence().toString()
                            )
                    )
            );
            // The confidence text is the value's toString with its first letter capitalised, so
            // "low" would read "Low"; it is hidden for home and work visits.
            itemView.findViewById(R.id.tvVisitConfidence).setVisibility(visit.getType().isHomeOrWork() ? View.GONE : View.VISIBLE);

            // The label shows only once the visit has been confirmed or denied; confirmationValue
            // true picks one text and colour pair, false the other.
            if (visit.getHasBeenConfirmedOrDenied()) {
                itemView.findViewById(R.id.tvConfirmText).setVisibility(View.VISIBLE);
                if (visit.getConfirmationValue()) {
                    ((TextView) itemView.findViewById(R.id.tvConfirmText)).setText(2131755073);
                    ((TextView) itemView.findViewById(R.id.tvConfirmText)).setTextColor(ContextCompat.getColor(context, 2131034249));
                } else {
                    ((TextView) itemView.findViewById(R.id.tvConfirmText)).setText(2131755080);
                    ((TextView) itemView.findViewById(R.id.tvConfirmText)).setTextColor(ContextCompat.getColor(context, 2131034333));
                }
            } else {
                itemView.findViewById(R.id.tvConfirmText).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Has no bind, so onBindViewHolder leaves the inflated layout as it is.
     */
    public static final class OptimizingHolder extends ItemHolder {
        public OptimizingHolder(View view) {
            super(view);
        }
    }

    public static final class HeaderHolder extends ItemHolder {
        /**
         * Copy of the header layout's constraints, taken once; each bind changes one connection
         * and applies the whole set back to the root.
         */
        private final ConstraintSet constraintSet;

        public HeaderHolder(View view) {
            super(view);

            constraintSet = new ConstraintSet();
            // The inflated root must itself be a ConstraintLayout, or this cast throws
            // ClassCastException.
            constraintSet.clone((ConstraintLayout) view);
        }

        public final void bind(TimelineAdapter.DateHeaderItem header, int position) {
            String itemDate = DateFormats.Companion.getDateFormat().format(new Date(header.getTimestamp()));

            ((TextView) itemView.findViewById(R.id.tvDate)).setText(itemDate.toUpperCase());

            // Position 1 is included because setOptimizing can put the optimizing row at index 0
            // and push the first header down. Both branches set the connection, since the same set
            // is reused when the holder shows another header.
            if (position == 0 || position == 1) {
                constraintSet.connect(R.id.vVerticalBorder, ConstraintSet.TOP, R.id.ivBullet, ConstraintSet.TOP);
            } else {
                constraintSet.connect(R.id.vVerticalBorder, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            }
            constraintSet.applyTo((ConstraintLayout) itemView);
        }
    }

    /**
     * Owned by the adapter and changed in place by setItems and setOptimizing; positions reported
     * by RecyclerView are indices into it.
     */
    private final List<TimelineItem> items;

    /**
     * May be null, in which case visit rows get no click listener.
     */
    private final Function1<PilgrimVisit, Unit> onVisitClick;

    public TimelineAdapter(Function1<? super PilgrimVisit, Unit> onVisitClick) {
        this.onVisitClick = (Function1) onVisitClick;
        this.items = new ArrayList<>();
    }

    private final TimelineItem getItem(int position) {
        return this.items.get(position);
    }

    /**
     * A click is ignored when getAdapterPosition() reports -1. The cast holds because only visit rows get this
     * listener.
     */
    private static final void onVisitClicked(VisitHolder holder, TimelineAdapter adapter, View v) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // The position is read when the click happens, not when the holder was made, so a
            // holder reused for another visit reports its current item.
            adapter.onVisitClick.invoke((PilgrimVisit) adapter.getItem(holder.getAdapterPosition()));
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        TimelineItem item = getItem(position);

        // The holder was created for the type getItemViewType gave this position, so each cast
        // matches; OptimizingHolder falls through with nothing to bind.
        if (holder instanceof VisitHolder) {
            ((VisitHolder) holder).bind((PilgrimVisit) item);
        } else if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind((DateHeaderItem) item, position);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The cases must match the codes returned by getItemViewType; 3 is not used, and any other
        // code throws.
        switch (viewType) {
            case 1:
                VisitHolder visitHolder = new VisitHolder(inflater.inflate(2131492937, parent, false));
                if (this.onVisitClick != null) {
                    // The listener captures the holder rather than a position, because the holder
                    // is recycled for other items.
                    visitHolder.itemView.setOnClickListener(v -> onVisitClicked(visitHolder, this, v));
                }

                holder = visitHolder;
                break;
            case 2:
                holder = new HeaderHolder(inflater.inflate(2131492931, parent, false));
                break;
            case 4:
                holder = new OptimizingHolder(inflater.inflate(2131492938, parent, false));
                break;
            default:
                throw new IllegalStateException("Unknown viewType " + viewType);
        }
        return holder;
    }

    /**
     * Clears and refills the adapter's own list, then redraws every row. Later changes to the
     * caller's list are not seen here. An OptimizingItem at index 0 is dropped unless the new list
     * contains it.
     */
    public final void setItems(List<? extends TimelineItem> items) {
        List<TimelineItem> currentItems = this.items;
        currentItems.clear();
        currentItems.addAll(items);
        notifyDataSetChanged();
    }

    public final void setOptimizing(boolean optimizing) {
        // Needs a non-empty list, since get(0) on an empty one throws IndexOutOfBoundsException. A
        // row is added or removed only when the flag and the first item disagree, so repeated
        // calls with the same value do nothing. Comparing by identity works because the private
        // constructor leaves INSTANCE as the sole OptimizingItem.
        if (this.items.get(0) == OptimizingItem.INSTANCE && !optimizing) {
            this.items.remove(0);
            // Single-row notifications update just index 0, unlike the full refresh in setItems.
            notifyItemRemoved(0);
        } else if (this.items.get(0) != OptimizingItem.INSTANCE && optimizing) {
            this.items.add(0, OptimizingItem.INSTANCE);
            notifyItemInserted(0);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // These codes are the ones onCreateViewHolder switches on; an item of any other
        // TimelineItem class throws.
        TimelineItem item = getItem(position);

        if (item instanceof PilgrimVisit) {
            return 1;
        } else if (item instanceof DateHeaderItem) {
            return 2;
        } else if (item instanceof OptimizingItem) {
            return 4;
        } else {
            throw new IllegalStateException("Unknown item " + getItem(position));
        }
    }

    /**
     * Marker for anything the adapter can list; every implementation must be handled in
     * getItemViewType.
     */
    public interface TimelineItem {
    }

    public static final class OptimizingItem implements TimelineItem {
        /**
         * The one shared instance, found by identity in setOptimizing.
         */
        public static final OptimizingItem INSTANCE = new OptimizingItem();

        private OptimizingItem() {
        }
    }

    public static final class DateHeaderItem implements TimelineItem {
        /**
         * Milliseconds since the epoch, formatted with the date format and upper-cased for the
         * header text.
         */
        private final long timestamp;

        public DateHeaderItem(long timestamp) {
            this.timestamp = timestamp;
        }

        public final long getTimestamp() {
            return this.timestamp;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
