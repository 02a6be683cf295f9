/*
 * Holds either a value or an error behind one type, and the subclass decides which: Ok answers
 * isOk true, Err answers false, and isErr is always the negation. Ok may hold a null value, so a
 * null from getResult or getOrNull does not prove an error; test isOk first. toString names the
 * side, so Ok of 5 prints Ok(5).
 */
package com.ixtaren.pilgrim;

/**
 * Either a value ({@link Ok}) or an error ({@link Err}). The accessor for the side that is absent
 * returns null.
 */
public abstract class Result<T, E> {

    /**
     * The private constructor lets only the nested Ok and Err extend Result, so they are the only
     * two cases.
     */
    private Result() {
    }

    public abstract boolean isOk();

    public final boolean isErr() {
        return !isOk();
    }

    /** The value, or null for an error. */
    public abstract T getResult();

    /** The error, or null for a value. */
    public abstract E getErr();

    /** The value, or null for an error. */
    public final T getOrNull() {
        return getResult();
    }

    public static final class Ok<T, E> extends Result<T, E> {
        private final T value;

        public Ok(T value) {
            this.value = value;
        }

        @Override
        public boolean isOk() {
            return true;
        }

        @Override
        public T getResult() {
            return value;
        }

        @Override
        public E getErr() {
            return null;
        }

        @Override
        public String toString() {
            return "Ok(" + value + ')';
        }
    }

    public static final class Err<T, E> extends Result<T, E> {
        private final E error;

        public Err(E error) {
            this.error = error;
        }

        @Override
        public boolean isOk() {
            return false;
        }

        @Override
        public T getResult() {
            return null;
        }

        @Override
        public E getErr() {
            return error;
        }

        @Override
        public String toString() {
            return "Err(" + error + ')';
        }
    }
}
