/*
 * A single-method callback for a new value. observeNonNull calls it only for non-null values.
 */
package com.ixtaren.pilgrimdemo.base;

public interface ValueObserver<T> {
	void onChanged(T t);
}
