package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.visits.list.VisitListFragment;

import dagger.android.AndroidInjector;

public interface VisitListFragmentSubcomponent extends AndroidInjector<VisitListFragment> {

    interface Builder extends AndroidInjector.Factory<VisitListFragment> {
    }
}
