/*
 * Decides whether a visit should be passed on, given its venue and confidence. A trigger is built
 * only through Builder, whose type defaults to ALL, so a trigger with nothing set accepts every
 * venue, even a null one, at any confidence. The confidence test runs first and applies to every
 * type. After it, the venue is compared by its id, by any of its category ids or by any of its
 * chain ids.
 */
package com.ixtaren.pilgrim;

import com.ixtaren.api.types.Category;
import com.ixtaren.api.types.Venue;

/**
 * A rule for which visits to notify: a venue id, category id or chain id (or any venue, for
 * {@link TriggerPlaceType#ALL}) and a minimum confidence. A null minimum accepts any confidence.
 */
public final class Trigger {
    private final TriggerPlaceType type;
    private final Confidence minConfidence;
    private final String id;

    private Trigger(TriggerPlaceType type, Confidence minConfidence, String id) {
        this.type = type;
        this.minConfidence = minConfidence;
        this.id = id;
    }

    /** True when the venue fits this trigger's type and id and the confidence reaches the minimum. */
    public boolean matches(Venue venue, Confidence confidence) {
        // Confidence is ranked by enum declaration order. A confidence whose ordinal is below the
        // minimum's fails, and a null confidence fails whenever a minimum is set.
        if (minConfidence != null && (confidence == null || confidence.ordinal() < minConfidence.ordinal())) {
            return false;
        }
        if (type == TriggerPlaceType.ALL) {
            return true;
        }
        // From here on the type needs an id to compare, so a trigger without an id, or a missing
        // venue, never matches.
        if (venue == null || id == null) {
            return false;
        }
        switch (type) {
            case PLACE:
                return id.equals(venue.getId());
            case CATEGORY:
                if (venue.getCategories() != null) {
                    // One matching category is enough: for a venue with categories a and b and a
                    // trigger id of b, the loop returns true on the second.
                    for (Category category : venue.getCategories()) {
                        if (id.equals(category.getId())) {
                            return true;
                        }
                    }
                }
                return false;
            case CHAIN:
                if (venue.getChains() != null) {
                    for (Venue.Chain chain : venue.getChains()) {
                        if (id.equals(chain.getId())) {
                            return true;
                        }
                    }
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return "Trigger(type=" + type + ", minConfidence=" + minConfidence + ", id=" + id + ')';
    }

    /** Each setter returns this builder; build() can be called again after changing it. */
    public static final class Builder {
        private TriggerPlaceType type = TriggerPlaceType.ALL;
        private Confidence minConfidence;
        private String id;

        public Builder type(TriggerPlaceType type) {
            this.type = type;
            return this;
        }

        public Builder minConfidence(Confidence minConfidence) {
            this.minConfidence = minConfidence;
            return this;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        /**
         * Copies the builder's current fields, so later setter calls leave triggers already built
         * unchanged.
         */
        public Trigger build() {
            return new Trigger(type, minConfidence, id);
        }
    }
}
