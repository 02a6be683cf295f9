/*
 * Drives the settings preference screen. onCreatePreferences inflates the preference resource, and
 * onActivityCreated obtains SettingsViewModel, observes its states and one-off events, and shows
 * the install id. Clicks reach onPreferenceTreeClick, which switches on the preference key to
 * start activities, open links in a custom tab, copy the install id, or show confirmation dialogs.
 * Contact and sign-out requests go through the view model, whose events come back to
 * handleViewEvent to compose a support email or return to login. The view model field is set only
 * in onActivityCreated, so click paths that use it depend on that having run.
 */
package com.ixtaren.pilgrimdemo.main.settings;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrimdemo.base.BasePreferenceFragment;
import com.ixtaren.pilgrimdemo.base.LiveDataObserversKt;
import com.ixtaren.pilgrimdemo.login.LoginActivity;
import com.ixtaren.pilgrimdemo.main.settings.about.AboutActivity;
import com.ixtaren.pilgrimdemo.main.settings.segments.SegmentsActivity;
import com.ixtaren.pilgrimsdk.debugging.PilgrimSdkDebugActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SettingsFragment extends BasePreferenceFragment {
	public static final Companion Companion = new Companion(null);
	/**
	 * Recipient for both the contact email and the delete-account email.
	 */
	private static final String EMAIL_ADDRESS = "support@company.example";
	/**
	 * Assigned in onActivityCreated; confirmSignOut and the contact click throw if they run before
	 * then.
	 */
	private SettingsViewModel settingsViewModel;
	/**
	 * Built on the first getCustomTabsIntent call and reused after that.
	 */
	private final Lazy customTabsIntentLazy;

	/**
	 * Sets up the custom tabs intent, which is built lazily on first use.
	 * */
	public SettingsFragment() {
		super(null, 1, null);
		// Runs once, on first access; checkNotNull fails if the fragment has no context at that
		// moment.
		final class CustomTabsIntentInitializer extends Lambda<CustomTabsIntent> implements Function0<CustomTabsIntent> {
			@Override
			public final CustomTabsIntent invoke() {
				CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
				Context context = SettingsFragment.this.getContext();
				Intrinsics.checkNotNull(context);
				return builder.setToolbarColor(ContextCompat.getColor(context, 2131034226)).build();
			}

			CustomTabsIntentInitializer() {
				super(0);
			}
		}
		this.customTabsIntentLazy = LazyKt.lazy(new CustomTabsIntentInitializer());
	}

	/**
	 * The functions below are registered to be called by the respective LiveData objects in the onActivityCreated function.
	 * */

	private static final void updateSignOutSummary(SettingsFragment fragment, SettingsViewModel.State state) {
		Intrinsics.checkNotNullParameter(fragment, "this$0");
		Intrinsics.checkNotNullParameter(state, "state");
		// Shows the partner name under the sign-out entry, and each new state replaces it.
		fragment.findPreference("settings_signout").setSummary(state.getPartnerName());
	}

	private static final void handleViewEvent(SettingsFragment fragment, SettingsViewModel.Action action) {
		Intrinsics.checkNotNullParameter(fragment, "this$0");
		Intrinsics.checkNotNullParameter(action, "it");
		if (action instanceof SettingsViewModel.Action.OpenContactUsEmail) {
			String subject = fragment.getString(2131755253, ((SettingsViewModel.Action.OpenContactUsEmail)action).getPartnerName());
			Intrinsics.checkNotNullExpressionValue(subject, "getString(R.string.setti…_subject, it.partnerName)");
			// The body is empty; only the subject carries the partner name, through a format
			// argument.
			fragment.sendSupportEmail(EMAIL_ADDRESS, subject, "");
		} else if (action instanceof SettingsViewModel.Action.NavigateToLogin) {
			Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
			// CLEAR_TOP removes activities stacked above an existing LoginActivity in its task
			// instead of adding another copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			fragment.startActivity(intent);
		}
	}

	/**
	 * Does nothing when detached; confirming calls sendDeleteAccountEmail, and the negative button
	 * only dismisses.
	 */
	private final void showDeleteAccountDialog() {
		if (this.getActivity() != null) {
			FragmentActivity activity = this.getActivity();
			Intrinsics.checkNotNull(activity);
			(new AlertDialog.Builder(activity)).setMessage(2131755256).setPositiveButton(2131755258, (dialogInterface, i) -> {
				SettingsFragment.sendDeleteAccountEmail(this, dialogInterface, i);
			}).setNegativeButton(2131755257, null).show();
		}
	}

	private static final void sendDeleteAccountEmail(SettingsFragment fragment, DialogInterface dialog, int which) {
		Intrinsics.checkNotNullParameter(fragment, "this$0");
		String subject = fragment.getString(2131755260);
		Intrinsics.checkNotNullExpressionValue(subject, "getString(R.string.settings_delete_email_subject)");
		// The body embeds the SDK install id through a format argument.
		String body = fragment.getString(2131755259, PilgrimSdk.Companion.getInstallId());
		Intrinsics.checkNotNullExpressionValue(body, "getString(R.string.setti…ilgrimSdk.getInstallId())");
		fragment.sendSupportEmail(EMAIL_ADDRESS, subject, body);
	}

	/**
	 * Hands an ACTION_SEND intent to whichever app the system resolves. Any exception while
	 * starting it, such as no app handling it, becomes a short toast instead of a crash. When
	 * detached, the intent is dropped silently.
	 */
	private final void sendSupportEmail(String address, String subject, String body) {
		try {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("plain/text");
			// EXTRA_EMAIL takes a string array, even for one recipient.
			intent.putExtra("android.intent.extra.EMAIL", new String[]{address});
			intent.putExtra("android.intent.extra.SUBJECT", subject);
			intent.putExtra("android.intent.extra.TEXT", body);
			Activity activity = this.getActivity();
			if (activity != null) {
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			Toast.makeText(this.getContext(), 2131755093, Toast.LENGTH_SHORT).show();
		}

	}

	private final void showSignOutDialog() {
		if (this.getActivity() != null) {
			FragmentActivity activity = this.getActivity();
			Intrinsics.checkNotNull(activity);
			(new AlertDialog.Builder(activity)).setMessage(2131755273).setPositiveButton(2131755275, (dialogInterface, i) -> {
				SettingsFragment.confirmSignOut(this, dialogInterface, i);
			}).setNegativeButton(2131755274, null).show();
		}
	}

	/**
	 * Positive-button handler; clearing data and navigating happen in the view model, which
	 * answers with a NavigateToLogin event.
	 */
	private static final void confirmSignOut(SettingsFragment fragment, DialogInterface dialog, int which) {
		Intrinsics.checkNotNullParameter(fragment, "this$0");
		SettingsViewModel viewModel = fragment.settingsViewModel;
		if (viewModel == null) {
			Intrinsics.throwUninitializedPropertyAccessException("settingsViewModel");
			viewModel = null;
		}

		viewModel.signOut();
	}

	private final void openUrl(String url) {
		// Reuses the lazily built intent, so the first link opened also creates it.
		this.getCustomTabsIntent().launchUrl(this.getActivity(), Uri.parse(url));
	}

	private final CustomTabsIntent getCustomTabsIntent() {
		return (CustomTabsIntent)this.customTabsIntentLazy.getValue();
	}

	@Override
	public boolean onPreferenceTreeClick(Preference preference) {
		// A null preference or a null key falls through to the superclass.
		String key = preference != null ? preference.getKey() : null;
		if (key != null) {
			switch(key) {
			case "settings_about":
				// Navigation cases still return true when detached, marking the click handled
				// without doing anything.
				if (this.getActivity() != null) {
					AboutActivity.AboutActivityLauncher launcher = AboutActivity.Companion;
					FragmentActivity activity = this.getActivity();
					Intrinsics.checkNotNull(activity);
					Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
					this.startActivity(launcher.createIntent(activity));
				}

				return true;
			case "settings_debug":
				if (this.getActivity() != null) {
					this.startActivity(new Intent(this.getActivity(), PilgrimSdkDebugActivity.class));
				}

				return true;
			case "settings_terms": {
				String termsURL = this.getString(2131755145);
				Intrinsics.checkNotNullExpressionValue(termsURL, "getString(R.string.login…ink_terms_and_conditions)");
				this.openUrl(termsURL);
				return true;
			}
			case "settings_privacy": {
				String privacyURL = this.getString(2131755144);
				Intrinsics.checkNotNullExpressionValue(privacyURL, "getString(R.string.login_link_privacy)");
				this.openUrl(privacyURL);
				return true;
			}
			case "settings_delete":
				this.showDeleteAccountDialog();
				return true;
			case "settings_contact": {
				SettingsViewModel viewModel = this.settingsViewModel;
				if (viewModel == null) {
					Intrinsics.throwUninitializedPropertyAccessException("settingsViewModel");
					viewModel = null;
				}

				// The view model answers with an OpenContactUsEmail event that carries the stored
				// partner name.
				viewModel.openContactUs();
				return true;
			}
			case "settings_faq":
				this.openUrl("https://developer.company.example/docs/faq");
				return true;
			case "settings_signout":
				this.showSignOutDialog();
				return true;
			case "settings_segments":
				if (this.getActivity() != null) {
					SegmentsActivity.SegmentsLauncher launcher = SegmentsActivity.Companion;
					FragmentActivity activity = this.getActivity();
					Intrinsics.checkNotNull(activity);
					Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
					this.startActivity(launcher.createIntent(activity));
				}

				return true;
			case "settings_install_id": {
				Activity activity = this.getActivity();
				// The clipboard is null when detached or when the service has another type; the
				// click is then consumed without copying.
				Object service = activity != null ? activity.getSystemService("clipboard") : null;
				ClipboardManager clipboard = service instanceof ClipboardManager ? (ClipboardManager)service : null;
				// Copies the summary, which onActivityCreated set to the install id.
				ClipData clip = ClipData.newPlainText(this.getString(2131755276), preference.getSummary());
				if (clipboard == null) {
					return true;
				}
				clipboard.setPrimaryClip(clip);
				return true;
			}
			default:
				break;
			}
		}

		// Keys not matched above get the default handling.
		return super.onPreferenceTreeClick(preference);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		this.setPreferencesFromResource(2131951617, rootKey);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view model must be stored before the observers below are registered, because they
		// read the field.
		SettingsViewModel viewModel = this.getViewModel(SettingsViewModel.class, null);
		this.settingsViewModel = viewModel;
		if (viewModel == null) {
			Intrinsics.throwUninitializedPropertyAccessException("settingsViewModel");
			viewModel = null;
		}

		// Registers with this fragment as owner: states update the sign-out summary, and events go
		// to handleViewEvent.
		LiveDataObserversKt.observeNonNull(viewModel.getViewStates(), this, state -> SettingsFragment.updateSignOutSummary(this, state));
		SettingsViewModel eventsViewModel = this.settingsViewModel;
		if (eventsViewModel == null) {
			Intrinsics.throwUninitializedPropertyAccessException("settingsViewModel");
			eventsViewModel = null;
		}

		LiveDataObserversKt.observeNonNull(eventsViewModel.getEvents(), this, event -> SettingsFragment.handleViewEvent(this, event));
		// The install id is read once here; the install-id click later copies this summary text.
		this.findPreference("settings_install_id").setSummary(PilgrimSdk.Companion.getInstallId());
	}

	public static final class Companion {

		private Companion() {
		}

		public final SettingsFragment newInstance() {
			return new SettingsFragment();
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
