/*
 * Gates the app behind a partner access code. onCreate first moves straight to onboarding when a
 * client id and secret are already in the default shared preferences. Otherwise it wires up the
 * form, enabling the login button only while the code field is non-blank and the terms checkbox is
 * ticked. Submitting records the code as an analytics user property and forces a remote config
 * fetch. When both credential keys come back non-empty, the fetch callback saves them and the
 * partner name, reconfigures the SDK on App, and reruns the logged-in check to move on.
 */
package com.ixtaren.pilgrimdemo.login;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.ixtaren.internal.util.DeviceUtils;
import com.ixtaren.pilgrimdemo.App;
import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseActivity;
import com.ixtaren.pilgrimdemo.onboard.OnboardActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class LoginActivity extends BaseActivity {

  public static final Companion Companion = new Companion(null);

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

  }

  /**
   * Link span for the terms checkbox that removes the underline and forces a fixed colour. As an
   * inner class, it reads that colour through the enclosing activity.
   */
  public final class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
      super(url);
      Intrinsics.checkNotNullParameter(url, "url");
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
      Intrinsics.checkNotNullParameter(drawState, "drawState");
      // The super call applies the default link style first; the two lines after it override
      // underline and colour, so this order matters.
      super.updateDrawState(drawState);
      drawState.setUnderlineText(false);
      drawState.setColor(ContextCompat.getColor(LoginActivity.this, 2131034361));
    }

  }

  /**
   * Obtained once in the constructor and shared by submitAccessCode, hasRemoteCredentials and the
   * fetch callback.
   */
  private final FirebaseRemoteConfig remoteConfig;
  /**
   * Assigned only in onCreate; submitAccessCode throws if it runs before then.
   */
  private FirebaseAnalytics analytics;
  /**
   * Built once and reused for every fetch completion.
   */
  private final Function1<Task<Void>, Unit> fetchCallback;

  public LoginActivity() {
    FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
    Intrinsics.checkNotNullExpressionValue(instance, "getInstance()");
    remoteConfig = instance;
    fetchCallback = new RemoteConfigFetchCallback();
  }

  /**
   * These static bridges let the nested fetch callback and the text watcher reach private members
   * of the activity.
   */
  public static final FirebaseRemoteConfig getRemoteConfig(LoginActivity activity) {
    return activity.remoteConfig;
  }

  public static final void storeCredentials(LoginActivity activity, String clientId,
      String clientSecret) {
    activity.saveCredentials(clientId, clientSecret);
  }

  public static final void storePartnerName(LoginActivity activity, String partnerName) {
    activity.savePartnerName(partnerName);
  }

  public static final void refreshLoginButton(LoginActivity activity) {
    activity.updateLoginButton();
  }

  public static final boolean checkRemoteCredentials(LoginActivity activity) {
    return activity.hasRemoteCredentials();
  }

  /**
   * onCreate passes true and the fetch callback passes false; nothing happens unless both
   * credentials are stored.
   */
  private final void continueIfLoggedIn(boolean clearTask) {
    if (hasStoredCredentials()) {
      openOnboarding(clearTask);
    }
  }

  private final boolean hasStoredCredentials() {
    // Returns true only when both stored strings are non-empty; a missing key yields the empty
    // default and so false. For example, an id of abc with an empty secret gives false.
    CharSequence charSequence = PreferenceManager.getDefaultSharedPreferences(this)
        .getString("PILGRIM_SDK_CLIENT_ID", "");
    Boolean bool = null;
    if (charSequence != null) {
      bool = Boolean.valueOf(charSequence.length() > 0);
    }
    Intrinsics.checkNotNull(bool);
    if (bool.booleanValue()) {
      CharSequence charSequence2 = PreferenceManager.getDefaultSharedPreferences(this)
          .getString("PILGRIM_SDK_CLIENT_SECRET", "");
      Intrinsics.checkNotNull(charSequence2);
      Intrinsics.checkNotNullExpressionValue(charSequence2, "getDefaultSharedPreferen…_SDK_CLIENT_SECRET, \"\")!!");
      return charSequence2.length() > 0;
    }
    return false;
  }

  private final void openOnboarding(boolean clearTask) {
    Intent intent = OnboardActivity.Companion.createIntent(this);
    // On the launch path, onboarding opens without a transition animation.
    if (clearTask) {
      // FLAG_ACTIVITY_NO_ANIMATION
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    startActivity(intent);
    // Finishing removes the login screen, so going back from onboarding does not return to it.
    finish();
  }

  private static final void onAuthenticateClicked(LoginActivity activity, View view) {
    Intrinsics.checkNotNullParameter(activity, "this$0");
    // Reads the field at click time; the button is only enabled while that text is non-blank and
    // the terms are ticked.
    TextInputEditText editTextAccessCode = (TextInputEditText) activity.findViewById(R.id.editTextAccessCode);
    activity.submitAccessCode(editTextAccessCode.getText());
  }

  private static final void onTermsCheckedChanged(LoginActivity activity, CompoundButton buttonView,
      boolean isChecked) {
    Intrinsics.checkNotNullParameter(activity, "this$0");
    // Any toggle of the terms box re-evaluates whether the button is enabled.
    activity.updateLoginButton();
  }

  private static final void onAccessCodeHelpClicked(LoginActivity activity, View view) {
    Intrinsics.checkNotNullParameter(activity, "this$0");
    activity.startActivity(AccessCodeActivity.Companion.createIntent(activity));
  }

  private final void saveCredentials(String clientId, String clientSecret) {
    // apply updates the in-memory preferences at once and writes to disk later, so
    // hasStoredCredentials sees the new values straight away.
    PreferenceManager.getDefaultSharedPreferences(this)
        .edit()
        .putString("PILGRIM_SDK_CLIENT_ID", clientId)
        .putString("PILGRIM_SDK_CLIENT_SECRET", clientSecret)
        .apply();
  }

  private final void savePartnerName(String partnerName) {
    PreferenceManager.getDefaultSharedPreferences(this)
        .edit()
        .putString("PARTNER_NAME", partnerName)
        .apply();
  }


  private final void submitAccessCode(CharSequence accessCode) {
    // throwUninitializedPropertyAccessException always throws, so the null assignment after it
    // never runs and an early call fails here.
    FirebaseAnalytics firebaseAnalytics = analytics;
    if (firebaseAnalytics == null) {
      Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
      firebaseAnalytics = null;
    }

    firebaseAnalytics.setUserProperty("partner_access_code", String.valueOf(accessCode));

    // A minimum interval of 0 requests fresh values however recent the last fetch was; they take
    // effect only when the callback calls activate.
    Task<Void> fetchTask = remoteConfig.fetch(0);
    Function1<Task<Void>, Unit> callback = fetchCallback;
    // The Tasks listener forwards the finished task to the shared callback through invokeCallback.
    fetchTask.addOnCompleteListener(completedTask -> invokeCallback(callback, completedTask));
  }

  private final void updateLoginButton() {
    // The button is enabled only when the text is non-null and not all whitespace and the box is
    // checked. For example, three spaces with the box ticked leave it disabled.
    Editable text = ((TextInputEditText) findViewById(R.id.editTextAccessCode))
        .getText();
    ((Button) findViewById(R.id.buttonLoginAuthenticate))
        .setEnabled((text == null
            ? false
            : !StringsKt.isBlank(text)) && ((CheckBox) findViewById(R.id.checkbox))
                .isChecked());
  }

  private final boolean hasRemoteCredentials() {
    CharSequence secret = remoteConfig.getString("PILGRIM_SDK_CLIENT_SECRET");
    boolean hasSecret = secret.length() > 0;

    CharSequence id = remoteConfig.getString("PILGRIM_SDK_CLIENT_ID");
    boolean hasId = id.length() > 0;

    // Both keys must be non-empty; if either is empty, the fetched values are treated as missing
    // credentials.
    return hasSecret && hasId;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If credentials are stored, openOnboarding calls finish, but onCreate still continues and
    // builds the form below before the activity closes.
    continueIfLoggedIn(true);

    setContentView(2131492894);

    ImageView imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
    imageViewLogo.setImageDrawable(ContextCompat.getDrawable(this, 2131165381));

    FirebaseAnalytics instance = FirebaseAnalytics.getInstance(this);
    Intrinsics.checkNotNullExpressionValue(instance, "getInstance(this)");
    analytics = instance;

    Button buttonLoginAuthenticate = findViewById(R.id.buttonLoginAuthenticate);
    buttonLoginAuthenticate.setOnClickListener(view -> onAuthenticateClicked(this, view));

    // Starts disabled; the text watcher and the checkbox listener enable it later through
    // updateLoginButton.
    buttonLoginAuthenticate.setEnabled(false);

    Button employeeLogin = findViewById(R.id.employeeLogin);
    // The employee login path is hidden on this screen.
    employeeLogin.setVisibility(View.GONE);

    TextInputEditText editTextAccessCode = findViewById(R.id.editTextAccessCode);
    editTextAccessCode.addTextChangedListener((TextWatcher) new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Every text change re-checks the button state; the other two callbacks are deliberately
        // empty.
        LoginActivity.refreshLoginButton(LoginActivity.this);
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
    });

    CheckBox checkbox = findViewById(R.id.checkbox);
    checkbox.setOnCheckedChangeListener(
        (buttonView, isChecked) -> onTermsCheckedChanged(this, buttonView,
            isChecked));

    // Turns two phrases inside the checkbox label into links. Each phrase is found with a
    // case-sensitive indexOf, and a no-underline span covering exactly its length is attached. For
    // example, a phrase at index 10 with length 5 gets the span from 10 to 15. The phrases must
    // occur in the label, because an index of -1 would make setSpan throw.
    CharSequence text = checkbox.getText();
    SpannableString spannable = new SpannableString(text);

    String string = getString(2131755148);
    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.login_terms_and_conditions)");

    int start = StringsKt.indexOf(spannable, string, 0, false);

    String string2 = getString(2131755145);
    Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.login…ink_terms_and_conditions)");

    // The link string resource becomes the span's URL.
    URLSpanNoUnderline link = new URLSpanNoUnderline(string2);

    spannable.setSpan(link, start, string.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    String string3 = getString(2131755146);
    Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.login_privacy)");

    int start2 = StringsKt.indexOf(spannable, string3, 0, false);

    String string4 = getString(2131755144);
    Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.login_link_privacy)");

    URLSpanNoUnderline link2 = new URLSpanNoUnderline(string4);

    spannable.setSpan(link2, start2, string3.length() + start2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    checkbox.setText(spannable);

    // Without LinkMovementMethod, taps on the two spans would not open their links.
    checkbox.setMovementMethod(LinkMovementMethod.getInstance());

    TextView textViewAccessCodeHelp = findViewById(R.id.textViewAccessCodeHelp);
    // The help text opens the access code screen on top of this one.
    textViewAccessCodeHelp.setOnClickListener(view -> onAccessCodeHelpClicked(this, view));

    // setStatusBarColor needs API 21, and the added flag lets the window draw the status bar
    // background so that colour shows.
    if (DeviceUtils.hasLollipopAndAbove()) {
      Window window = getWindow();
      if (window != null) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, 2131034248));
      }
    }
  }

  /**
   * Adapts the Tasks completion listener to the Kotlin function type held in fetchCallback.
   */
  private static final void invokeCallback(Function1<Task<Void>, Unit> callback, Task<Void> task) {
    Intrinsics.checkNotNullParameter(callback, "$tmp0");
    callback.invoke(task);
  }


  /**
   * On a successful fetch, stores the SDK credentials and partner name from remote config and
   * continues to onboarding; otherwise shows an error.
   */
  private final class RemoteConfigFetchCallback extends Lambda<Unit> implements
      Function1<Task<Void>, Unit> {

    /**
     * Acts only on a successful fetch; a failed fetch gives no feedback here. It requests
     * activation and then checks both credential keys. If they are present, it saves them and the
     * partner name, has the App reconfigure the SDK, and calls continueIfLoggedIn(false), which
     * now finds stored values and opens onboarding. A successful fetch without credentials shows a
     * short toast.
     */
    void handleFetchResult(Task<Void> it) {
      Intrinsics.checkNotNullParameter(it, "it");
      if (it.isSuccessful()) {
        LoginActivity.getRemoteConfig(LoginActivity.this)
            .activate();
        if (LoginActivity.checkRemoteCredentials(LoginActivity.this)) {
          LoginActivity activity = LoginActivity.this;
          String string = LoginActivity.getRemoteConfig(activity)
              .getString("PILGRIM_SDK_CLIENT_ID");
          Intrinsics.checkNotNullExpressionValue(string,
              "firebaseRemoteConfig.get…ng(PILGRIM_SDK_CLIENT_ID)");
          String string2 = LoginActivity.getRemoteConfig(LoginActivity.this)
              .getString("PILGRIM_SDK_CLIENT_SECRET");
          Intrinsics.checkNotNullExpressionValue(string2,
              "firebaseRemoteConfig.get…ILGRIM_SDK_CLIENT_SECRET)");
          LoginActivity.storeCredentials(activity, string, string2);

          LoginActivity activity2 = LoginActivity.this;
          String partnerName = LoginActivity.getRemoteConfig(activity2)
              .getString("PARTNER_NAME");
          Intrinsics.checkNotNullExpressionValue(partnerName, "firebaseRemoteConfig.getString(PARTNER_NAME)");
          LoginActivity.storePartnerName(activity2, partnerName);

          Application application = LoginActivity.this.getApplication();

          // The SDK is reconfigured only when the application object is an App; otherwise this
          // step is skipped.
          App app = (application instanceof App) ? (App) application : null;
          if (app != null) {
            app.configurePilgrimSdk();
          }

          // Because apply has already updated the in-memory preferences, this check reads the
          // values just saved.
          LoginActivity.this.continueIfLoggedIn(false);
        } else {
          Toast.makeText(LoginActivity.this, LoginActivity.this
              .getString(2131755143), Toast.LENGTH_SHORT)
              .show();
        }
      }
    }

    @Override
    public Unit invoke(Task<Void> obj) {
      handleFetchResult(obj);
      // Returns Unit to satisfy the Function1 contract.
      return Unit.INSTANCE;
    }

    RemoteConfigFetchCallback() {
      // Arity 1 matches the single Task parameter.
      super(1);
    }
  }
}
