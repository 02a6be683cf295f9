/*
 * Server-matched venue whose list fields start as empty lists rather than null. getPrimaryCategory
 * picks one entry from categories, and the nested Location, Chain and VenueParent classes hold the
 * venue's position, its chains and the venues that contain it.
 */
package com.ixtaren.api.types;

import java.util.ArrayList;
import java.util.List;

/**
 * A place the server matched: its location, categories, chains, the venues it lies in
 * (hierarchy) and the probability that the user is at it.
 */
public class Venue {
    private String id;
    private String name;
    private Location location;
    private List<Category> categories = new ArrayList<>();
    private List<Chain> chains = new ArrayList<>();
    private List<VenueParent> hierarchy = new ArrayList<>();
    private double probability;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Returns the live list, so changes made through it change this venue.
     */
    public List<Category> getCategories() {
        return categories;
    }

    /** The category flagged primary, else the first category, or null when there is none. */
    public Category getPrimaryCategory() {
        // A null list and an empty list both give null.
        if (categories == null || categories.isEmpty()) {
            return null;
        }
        // The first category flagged primary, in list order, wins; with none flagged, the first
        // entry is used. E.g. [Food, Cafe(primary)] gives Cafe, and [Food, Bar] gives Food.
        for (Category category : categories) {
            if (category.isPrimary()) {
                return category;
            }
        }
        return categories.get(0);
    }

    public List<Chain> getChains() {
        return chains;
    }

    public List<VenueParent> getHierarchy() {
        return hierarchy;
    }

    public double getProbability() {
        return probability;
    }

    @Override
    public String toString() {
        // Shows only id, name and probability.
        return "Venue(id=" + id + ", name=" + name + ", probability=" + probability + ')';
    }

    /** Where a venue is. */
    public static class Location {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    /** A chain the venue belongs to. */
    public static class Chain {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /** A venue that contains this one, such as a mall around a shop. */
    public static class VenueParent {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
