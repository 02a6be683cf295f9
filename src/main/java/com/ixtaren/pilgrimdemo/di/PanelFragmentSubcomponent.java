package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.panel.PanelFragment;

import dagger.android.AndroidInjector;

/**
 * Injects PanelFragment fields; the Builder creates one injector per fragment instance.
 */
public interface PanelFragmentSubcomponent extends AndroidInjector<PanelFragment> {

    interface Builder extends AndroidInjector.Factory<PanelFragment> {
    }
}
