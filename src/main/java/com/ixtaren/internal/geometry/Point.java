/*
 * Holds an immutable pair of plane coordinates; toString prints them as, for x 1 and y 2,
 * Point(x=1.0, y=2.0).
 */
package com.ixtaren.internal.geometry;

/**
 * A point in a plane.
 */
public final class Point {
    private final double x;
    private final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Point(x=" + x + ", y=" + y + ')';
    }
}
