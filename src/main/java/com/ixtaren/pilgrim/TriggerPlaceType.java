/*
 * Turns a name into one of the four TriggerPlaceType constants without regard to case. The static
 * method on the enum forwards to the single Companion instance. That instance upper-cases the name
 * with the US locale and looks it up with valueOf.
 */
package com.ixtaren.pilgrim;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public enum TriggerPlaceType {
	CATEGORY,
	PLACE,
	CHAIN,
	ALL;

	public static final Companion Companion = new Companion();

	public static final TriggerPlaceType valueOfIgnoreCase$pilgrimsdk_library_release(String name) {
		return Companion.valueOfIgnoreCase$pilgrimsdk_library_release(name);
	}

	public static final class Companion {
		private Companion() {
		}

		/**
		 * A null name gives null. Locale.US keeps the result the same on every device locale, so
		 * "chain" becomes CHAIN. A name that matches no constant makes valueOf throw
		 * IllegalArgumentException.
		 */
		public final TriggerPlaceType valueOfIgnoreCase$pilgrimsdk_library_release(String name)
		{
			TriggerPlaceType result = null;
			if(name != null) {
				Locale locale = Locale.US;
				Intrinsics.checkNotNullExpressionValue(locale, "US");
				String upperName = name.toUpperCase(locale);
				Intrinsics.checkNotNullExpressionValue(upperName, "(this as java.lang.String).toUpperCase(locale)");
				if (upperName != null) {
					result = TriggerPlaceType.valueOf(upperName);
				}
			}
			return result;
		}
	}
}
