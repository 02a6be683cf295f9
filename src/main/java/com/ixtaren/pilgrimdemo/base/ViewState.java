/*
 * Bounds the state objects held by ViewStateContainer and published by StateViewModel.
 */
package com.ixtaren.pilgrimdemo.base;

public interface ViewState {}
