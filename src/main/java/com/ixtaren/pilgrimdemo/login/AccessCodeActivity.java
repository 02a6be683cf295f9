/*
 * Shows a static help screen about access codes, which other screens open through the companion's
 * createIntent. onCreate inflates the layout and turns the toolbar into the action bar, replacing
 * its up arrow with a tinted close icon. It then makes three text views clickable as links. One
 * lazily read link colour is shared by all three views. Pressing the home item closes the screen
 * in onOptionsItemSelected.
 */
package com.ixtaren.pilgrimdemo.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AccessCodeActivity extends BaseActivity {

  public static final Companion Companion = new Companion(null);

  /**
   * Holds the intent factory statically, so callers do not need an activity instance to build the
   * launch intent.
   */
  public static final class Companion {

    private Companion() {
    }

    public Intent createIntent(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      return new Intent(context, AccessCodeActivity.class);
    }

    /**
     * The marker argument is ignored; this constructor only lets the static Companion field call
     * the private no-argument one.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * LazyKt.lazy runs the provider on the first getValue and caches the Integer, so the colour
   * resource is looked up at most once per activity.
   */
  private final Lazy linkColorLazy;

  public AccessCodeActivity() {
    class LinkColorProvider extends Lambda<Integer> implements Function0<Integer> {

      @Override
      public final Integer invoke() {
        // Runs only on the first getLinkColor call, which happens during onCreate, when the
        // activity can already serve as a context.
        return ContextCompat.getColor(AccessCodeActivity.this, 2131034183);
      }

      LinkColorProvider() {
        // Arity 0 matches the Function0 interface this provider implements.
        super(0);
      }
    }

    linkColorLazy = LazyKt.lazy(new LinkColorProvider());
  }

  private final int getLinkColor() {
    // Unboxes the cached Integer; the first call triggers the resource lookup.
    return ((Number) linkColorLazy.getValue()).intValue();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131492893);

    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // Shows the home affordance, which onOptionsItemSelected handles by closing the screen.
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    Drawable drawable = ContextCompat.getDrawable(this, 2131165338);
    // checkNotNull throws if the drawable cannot be loaded, so setTint and setHomeAsUpIndicator
    // never receive null.
    Intrinsics.checkNotNull(drawable);
    Intrinsics.checkNotNullExpressionValue(drawable, "getDrawable(this, R.draw…le.ic_close_white_24dp)!!");
    // Tints the close icon before it is installed as the up indicator.
    DrawableCompat.setTint(drawable,
        ContextCompat.getColor(this,
            2131034231));

    ActionBar actionBar2 = getSupportActionBar();
    if (actionBar2 != null) {
      actionBar2.setHomeAsUpIndicator(drawable);
    }

    TextView tvContent3 = (TextView) findViewById(R.id.tvContent3);
    // Only link handling and link colour are set on this view; any links it shows must already be
    // in its text.
    tvContent3.setMovementMethod(LinkMovementMethod.getInstance());
    tvContent3.setLinkTextColor(getLinkColor());

    TextView tvCityGuide = (TextView) findViewById(R.id.tvCityGuide);
    // The whole label becomes one link: the span runs from 0 to length, so a 12-character label is
    // linked over the range 0 to 12.
    SpannableString contentCityGuide = new SpannableString(getString(2131755047));
    contentCityGuide.setSpan(new URLSpan("https://play.google.com/store/apps/details?id=com"
        + ".example.cityguide"), 0, contentCityGuide.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // LinkMovementMethod makes taps on the URLSpan open its address; without it the text would
    // only look like a link.
    tvCityGuide.setMovementMethod(LinkMovementMethod.getInstance());
    tvCityGuide.setLinkTextColor(getLinkColor());
    tvCityGuide.setText(contentCityGuide, TextView.BufferType.SPANNABLE);

    TextView tvSwarm = (TextView) findViewById(R.id.tvSwarm);
    SpannableString contentSwarm = new SpannableString(getString(2131755279));
    contentSwarm.setSpan(new URLSpan("https://play.google.com/store/apps/details?id=com"
        + ".example.checkins"), 0, contentSwarm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    tvSwarm.setMovementMethod(LinkMovementMethod.getInstance());
    tvSwarm.setLinkTextColor(getLinkColor());
    tvSwarm.setText(contentSwarm, TextView.BufferType.SPANNABLE);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intrinsics.checkNotNullParameter(item, "item");
    if (item.getItemId() == android.R.id.home) {
      // No intent is started, so finishing simply returns to the screen that opened this one.
      finish();
      return true;
    }
    // Any other menu item falls through to the base class.
    return super.onOptionsItemSelected(item);
  }

}
