/*
 * Base activity that receives an injected fragment injector and view model factory, and relays
 * each lifecycle callback to a delegate. The delegate starts as the constructor argument. Once in
 * onCreate it is replaced by a composite that also holds the getDelegates() entries, so no
 * subclass delegate sees any callback before onCreate. Setup callbacks reach the delegate after
 * super, and teardown callbacks reach it before super.
 */
package com.ixtaren.pilgrimdemo.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector
import javax.inject.Inject

/**
 * Lifecycle callbacks are forwarded to the delegate composed in onCreate from the constructor's
 * delegate and getDelegates().
 */
abstract class BaseActivity(activityDelegate: BaseActivityCallbacks = ActivityCallbackDefaults.NO_OP)
    : AppCompatActivity(), HasSupportFragmentInjector, ViewModelHost {


    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>
    @Inject
    lateinit var modelFactory: ViewModelFactory

    private var delegate: BaseActivityCallbacks
    init {
        delegate = activityDelegate
    }

    /**
     * Runs in onCreate, once the subclass's own properties that getDelegates() returns are set.
     */
    private fun buildDelegate() {
        // The constructor's delegate is passed ahead of the getDelegates() entries; with the
        // default getDelegates() the composite holds it plus one NO_OP.
        delegate = CompositeActivityCallbacks(delegate, *getDelegates().toTypedArray())
    }

    open fun getDelegates(): List<BaseActivityCallbacks> {
        return listOf(ActivityCallbackDefaults.NO_OP)
    }

    /**
     * A non-null key gives a keyed entry, so several instances of one class can live in this
     * activity's store; a null key falls back to the per-class default entry. modelFactory must
     * already be injected, or the lateinit read throws.
     */
    fun <T : ViewModel> createViewModel(clazz: Class<T>, key: String?): T {
        return key?.let { ViewModelProviders.of(this, modelFactory).get(key, clazz) } ?:
                ViewModelProviders.of(this, modelFactory).get(clazz)
    }

    /**
     * Supplies the injector used for this activity's fragments.
     */
    override fun supportFragmentInjector(): AndroidInjector<Fragment> {
        return this.dispatchingAndroidInjector
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        buildDelegate()
        delegate.onCreate(this, savedInstanceState)
    }

    override fun onDestroy() {
        delegate.onDestroy(this)
        super.onDestroy()
    }

    override fun onPause() {
        delegate.onPause(this)
        super.onPause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        delegate.onPostCreate(this, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        delegate.onResume(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        delegate.onSaveState(this, outState)
    }

    override fun onStart() {
        super.onStart()
        delegate.onStart(this)
    }

    override fun onStop() {
        delegate.onStop(this)
        super.onStop()
    }
}
