/*
 * Injects dependencies into fragments that implement ViewModelHost; App registers it on every
 * FragmentActivity.
 */
package com.ixtaren.pilgrimdemo

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.ixtaren.pilgrimdemo.base.ViewModelHost

import dagger.android.support.AndroidSupportInjection

/**
 * Injects fragments that implement [ViewModelHost].
 */
class FragmentInjectionCallbacks : FragmentManager.FragmentLifecycleCallbacks() {

    /**
     * This callback runs after the fragment's own onCreate has returned, so injected fields are
     * not yet set inside that onCreate.
     */
    override fun onFragmentCreated(fragmentManager: FragmentManager, fragment: Fragment, savedInstanceState: Bundle?) {
        super.onFragmentCreated(fragmentManager, fragment, savedInstanceState)
        if(fragment is ViewModelHost) {
            AndroidSupportInjection.inject(fragment)
        }
    }
}
