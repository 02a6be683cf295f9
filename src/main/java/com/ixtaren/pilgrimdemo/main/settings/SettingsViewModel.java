/*
 * Holds the settings screen state, a partner name read from UserSettings, and emits one-off
 * actions for the fragment to act on. State is an immutable value changed only by building a new
 * copy. Action has two kinds: NavigateToLogin as one shared instance, and OpenContactUsEmail
 * carrying the partner name. The constructor fills in the partner name through the base
 * updateState, and openContactUs and signOut emit their actions through sendEvent.
 */
package com.ixtaren.pilgrimdemo.main.settings;

import com.ixtaren.pilgrimdemo.base.ViewEvent;
import com.ixtaren.pilgrimdemo.base.ViewState;
import com.ixtaren.pilgrimdemo.base.ViewStateContainer;
import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper;
import com.ixtaren.pilgrimdemo.util.UserSettings;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SettingsViewModel extends ViewStateContainer.StateViewModel<SettingsViewModel.State, SettingsViewModel.Action> {
	private final UserSettings userSettings;
	private final PilgrimSdkWrapper pilgrimWrapper;
	/**
	 * Starts with an empty partner name and is returned by createInitialState.
	 */
	private final State state;

	public static final class State implements ViewState {
		private final String partnerName;

		public State(String partnerName) {
			Intrinsics.checkNotNullParameter(partnerName, "partnerName");
			this.partnerName = partnerName;
		}

		public final String getPartnerName() {
			return this.partnerName;
		}

		/**
		 * Returns a new State and leaves this one unchanged.
		 */
		public final State withPartnerName(String partnerName) {
			Intrinsics.checkNotNullParameter(partnerName, "partnerName");
			return this.copy(partnerName);
		}

		public State(String partnerName, int mask, DefaultConstructorMarker marker) {
			// When mask bit 1 is set the default empty name replaces the argument, so State() has
			// partner name "".
			this((mask & 1) != 0 ? "" : partnerName);
		}

		public State() {
			this(null, 1, null);
		}

		public final State copy(String partnerName) {
			Intrinsics.checkNotNullParameter(partnerName, "partnerName");
			return new State(partnerName);
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
			}
			if (!(other instanceof State)) {
				return false;
			}
			State that = (State) other;
			if (!Intrinsics.areEqual(this.partnerName, that.partnerName)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			// Hashes only the name, matching equals, which compares only the name.
			return this.partnerName.hashCode();
		}

		@Override
		public String toString() {
			return "State(partnerName=" + this.partnerName + ")";
		}

	}

	public abstract static class Action implements ViewEvent {
		private Action() {
		}

		public Action(DefaultConstructorMarker marker) {
			this();
		}

		public static final class NavigateToLogin extends Action {
			/**
			 * A single shared event object, since it carries no data.
			 */
			public static final NavigateToLogin instance = new NavigateToLogin();

			private NavigateToLogin() {
				super(null);
			}
		}

		public static final class OpenContactUsEmail extends Action {
			private final String partnerName;

			public OpenContactUsEmail(String partnerName) {
				super(null);
				Intrinsics.checkNotNullParameter(partnerName, "partnerName");
				this.partnerName = partnerName;
			}

			public final String getPartnerName() {
				return this.partnerName;
			}

			@Override
			public boolean equals(Object other) {
				if (this == other) {
					return true;
				}
				if (!(other instanceof OpenContactUsEmail)) {
					return false;
				}
				OpenContactUsEmail that = (OpenContactUsEmail) other;
				if (!Intrinsics.areEqual(this.partnerName, that.partnerName)) {
					return false;
				}
				return true;
			}

			@Override
			public int hashCode() {
				return this.partnerName.hashCode();
			}

			@Override
			public String toString() {
				return "OpenContactUsEmail(partnerName=" + this.partnerName + ")";
			}

		}
	}

	public SettingsViewModel(UserSettings userSettings, PilgrimSdkWrapper pilgrimWrapper) {
		Intrinsics.checkNotNullParameter(userSettings, "userSettings");
		Intrinsics.checkNotNullParameter(pilgrimWrapper, "pilgrimWrapper");
		this.userSettings = userSettings;
		this.pilgrimWrapper = pilgrimWrapper;
		this.state = new State(null, 1, null);
		// Reads the stored partner name when invoked and puts it into a copy of the given state.
		final class PartnerNameUpdate extends Lambda<State> implements Function1<State, State> {
			@Override
			public final State invoke(State state) {
				Intrinsics.checkNotNullParameter(state, "$this$updateState");
				return state.withPartnerName(SettingsViewModel.this.userSettings.getPartnerName());
			}

			PartnerNameUpdate() {
				super(1);
			}
		}
		// Passes the lambda to the base updateState to replace the empty initial name.
		this.updateState(new PartnerNameUpdate());
	}

	@Override
	public State createInitialState() {
		return this.state;
	}

	public final void openContactUs() {
		String partnerName = this.userSettings.getPartnerName();
		// Reads the name at click time, so the email subject reflects the current setting.
		this.sendEvent(new Action.OpenContactUsEmail(partnerName));
	}

	/**
	 * Clears stored settings, stops the SDK wrapper and wipes its data, and only then sends the
	 * login event, so navigation follows the clearing.
	 */
	public final void signOut() {
		this.userSettings.clearPreferences();
		this.pilgrimWrapper.stop();
		this.pilgrimWrapper.clearAllData();
		this.sendEvent(Action.NavigateToLogin.instance);
	}
}
