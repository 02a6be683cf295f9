/*
 * Lower-cases a user state component's name and replaces underscores with spaces for display.
 */
package com.ixtaren.pilgrimdemo.util

import com.ixtaren.pilgrim.UserState
import java.util.Locale

internal object UserStateNameFormatter : Function1<UserState.Component, CharSequence> {
    override fun invoke(component: UserState.Component) = component.name.lowercase(Locale.ROOT).replace('_', ' ')
}
