/*
 * Glide target that shows a location icon as a white glyph on a colored circle. A loaded image and
 * a failure drawable both go through applyTint. It picks the circle color from the visit and the
 * highlighted flag, tints the icon white, and sets the icon as the image and the circle as the
 * view's background.
 */
package com.ixtaren.pilgrimdemo.util.images;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ixtaren.pilgrim.LocationType;
import com.ixtaren.pilgrimdemo.model.PilgrimVisit;

import kotlin.jvm.internal.Intrinsics;

public final class ImageViewTarget extends GlideDrawableImageViewTarget {
    private final ImageView imageView;
    private final PilgrimVisit visit;
    private final boolean highlighted;

    public ImageViewTarget(ImageView itemView, PilgrimVisit visit, boolean highlighted) {
        super(itemView);
        imageView = itemView;
        this.visit = visit;
        this.highlighted = highlighted;
    }

    /**
     * Tints the icon white and puts it on a circle colored by the visit's location type.
     */
    private final void applyTint(Drawable currentDrawable) {
        // On failure Glide passes the error drawable, which is null when none was configured; the
        // view then stays as super.onLoadFailed left it.
        if (currentDrawable == null) {
            return;
        }

        Context context = imageView.getContext();
        int color;
        PilgrimVisit pilgrimVisit = visit;
        // Home and work visits get the featured color even when highlighted is true; a null visit
        // falls through to the highlighted or default color.
        if (pilgrimVisit != null && (pilgrimVisit.getType() == LocationType.HOME || visit.getType() == LocationType.WORK)) {
            color = com.ixtaren.pilgrimdemo.R.color.featured_location_pin_color;
        } else if (highlighted) {
            color = com.ixtaren.pilgrimdemo.R.color.highlighted_location_color;
        } else {
            color = com.ixtaren.pilgrimdemo.R.color.venue_marker_color;
        }

        Intrinsics.checkNotNull(context);
        Drawable circle = ContextCompat.getDrawable(context, com.ixtaren.pilgrimdemo.R.drawable.ic_circle);
        Intrinsics.checkNotNull(circle);
        circle.setColorFilter(
                new PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP)
        );

        // mutate gives this drawable its own state, so the white filter does not reach other
        // drawables loaded from the same resource.
        currentDrawable.mutate()
                .setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(context, com.ixtaren.pilgrimdemo.R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                ));
        imageView.setImageDrawable(currentDrawable);
        imageView.setBackground(circle);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable drawable) {
        super.onLoadFailed(e, drawable);
        applyTint(drawable);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
        // Does not call super, so the drawable reaches the view only through applyTint.
        applyTint(resource);
    }
}
