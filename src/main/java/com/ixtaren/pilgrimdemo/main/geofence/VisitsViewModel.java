package com.ixtaren.pilgrimdemo.main.geofence;

import com.ixtaren.pilgrimdemo.base.BaseViewModel;

/**
 * BaseViewModel subclass with no state or behaviour of its own; VisitsViewModelFactory creates it.
 */
public final class VisitsViewModel extends BaseViewModel {
}
