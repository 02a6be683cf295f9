/*
 * An empty marker interface, implemented by BaseFragment and BasePreferenceFragment.
 */
package com.ixtaren.pilgrimdemo.base;

public interface ViewModelHost
{
}
