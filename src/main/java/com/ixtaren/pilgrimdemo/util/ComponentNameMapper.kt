/*
 * Turns a user state component into its name in lower case, independent of device locale.
 */
package com.ixtaren.pilgrimdemo.util

import com.ixtaren.pilgrim.UserState
import java.util.Locale

internal object ComponentNameMapper : Function1<UserState.Component, CharSequence> {
    override fun invoke(component: UserState.Component) = component.name.lowercase(Locale.ROOT)
}
