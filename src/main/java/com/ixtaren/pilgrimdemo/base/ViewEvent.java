/*
 * Marks the one-off events that a StateViewModel sends through its single-delivery events stream.
 */
package com.ixtaren.pilgrimdemo.base;

public interface ViewEvent {}
