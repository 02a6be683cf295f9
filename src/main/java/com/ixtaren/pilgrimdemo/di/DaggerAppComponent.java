/*
 * Builds the app's object graph from providers and hands injectors to the application, its
 * activities and its fragments. A Builder takes the Application and constructs the component. Its
 * initialize step then creates per-component singletons for the AppDatabase, PilgrimSdkWrapper,
 * UserSettings and zone id, passes them into per-class ViewModel providers, and gathers those
 * providers into one map behind a single cached ViewModelFactory. Injecting App installs a
 * dispatching injector keyed by activity and fragment class. Each activity injector gives its
 * activity a dispatcher over the same map plus the shared factory, and each fragment injector sets
 * only the factory. initialize must finish before any inject call, because every map and injector
 * reads the provider fields it fills.
 */
package com.ixtaren.pilgrimdemo.di;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import com.ixtaren.pilgrimdemo.App;
import com.ixtaren.pilgrimdemo.AppActivityInjector;
import com.ixtaren.pilgrimdemo.base.BaseFragmentInjector;
import com.ixtaren.pilgrimdemo.base.FragmentInjector;
import com.ixtaren.pilgrimdemo.base.PreferenceFragmentInjector;
import com.ixtaren.pilgrimdemo.base.ViewModelFactory;
import com.ixtaren.pilgrimdemo.base.ViewModelFactory_Factory;
import com.ixtaren.pilgrimdemo.database.AppDatabase;
import com.ixtaren.pilgrimdemo.login.AccessCodeActivity;
import com.ixtaren.pilgrimdemo.login.LoginActivity;
import com.ixtaren.pilgrimdemo.main.MainActivity;
import com.ixtaren.pilgrimdemo.main.settings.SettingsFragment;
import com.ixtaren.pilgrimdemo.main.settings.SettingsViewModel;
import com.ixtaren.pilgrimdemo.main.settings.SettingsViewModelFactory;
import com.ixtaren.pilgrimdemo.main.settings.currentlocation.CurrentLocationActivity;
import com.ixtaren.pilgrimdemo.main.settings.about.AboutActivity;
import com.ixtaren.pilgrimdemo.main.settings.segments.SegmentsActivity;
import com.ixtaren.pilgrimdemo.main.settings.segments.SegmentsViewModel;
import com.ixtaren.pilgrimdemo.main.settings.segments.SegmentsViewModelFactory;
import com.ixtaren.pilgrimdemo.main.timeline.details.TimelineDetailsActivity;
import com.ixtaren.pilgrimdemo.main.timeline.details.TimelineDetailsFragment;
import com.ixtaren.pilgrimdemo.main.timeline.details.TimelineDetailsViewModelFactory;
import com.ixtaren.pilgrimdemo.main.timeline.details.VisitDetailsViewModel;
import com.ixtaren.pilgrimdemo.main.timelinelist.TimelineFragment;
import com.ixtaren.pilgrimdemo.main.timelinelist.TimelineViewModelFactory;
import com.ixtaren.pilgrimdemo.main.timelinelist.VisitsPresenter;
import com.ixtaren.pilgrimdemo.main.trip.TripFragment;
import com.ixtaren.pilgrimdemo.main.geofence.VisitsFragment;
import com.ixtaren.pilgrimdemo.main.geofence.VisitsViewModel;
import com.ixtaren.pilgrimdemo.main.geofence.VisitsViewModelFactory;
import com.ixtaren.pilgrimdemo.main.visits.geofence.GeofenceVisitsFragment;
import com.ixtaren.pilgrimdemo.main.visits.geofence.GeofenceVisitsViewModel;
import com.ixtaren.pilgrimdemo.main.visits.geofence.GeofenceVisitsViewModelFactory;
import com.ixtaren.pilgrimdemo.main.visits.list.TrackingFragment;
import com.ixtaren.pilgrimdemo.main.geofence2.GeofenceMapPresenterFactory;
import com.ixtaren.pilgrimdemo.main.geofence2.GeofenceMapFragment;
import com.ixtaren.pilgrimdemo.main.geofence2.GeofenceMapPresenter;
import com.ixtaren.pilgrimdemo.onboard.OnboardActivity;
import com.ixtaren.pilgrimdemo.onboard.OnboardBatteryOptimizationFragment;
import com.ixtaren.pilgrimdemo.onboard.OnboardLocationErrorFragment;
import com.ixtaren.pilgrimdemo.onboard.OnboardLocationFragment;
import com.ixtaren.pilgrimdemo.onboard.OnboardNotificationsFragment;
import com.ixtaren.pilgrimdemo.onboard.OnboardValuePropFragment;
import com.ixtaren.pilgrimdemo.onboard.OnboardViewModel;
import com.ixtaren.pilgrimdemo.onboard.OnboardViewModelFactory;
import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper;
import com.ixtaren.pilgrimdemo.util.UserSettings;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

/**
 * Implements AppComponent. Every Provider field below is assigned once, in initialize, and is only
 * read afterwards. The injector classes nested here are inner rather than static, so they reach
 * these fields and activityInjectorMap through the enclosing component instance.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Holds the Application passed to the Builder. It is the one runtime input that the module
   * factories need to create the database, the PilgrimSdkWrapper and UserSettings.
   */
  private Provider<Application> applicationProvider;

  /**
   * Per-component singleton: DoubleCheck makes the first get() build the AppDatabase, and every
   * later get() on this component returns that same object. Five view model providers read it.
   */
  private Provider<AppDatabase> databaseProvider;

  /**
   * Shared PilgrimSdkWrapper, cached like the database. The VisitsPresenter, GeofenceMapPresenter,
   * SettingsViewModel and VisitDetailsViewModel providers read it.
   */
  private Provider<PilgrimSdkWrapper> repositoryProvider;

  /**
   * Shared UserSettings, cached like the database. The VisitsPresenter, SettingsViewModel,
   * OnboardViewModel and VisitDetailsViewModel providers read it.
   */
  private Provider<UserSettings> preferencesProvider;

  /**
   * Not wrapped in DoubleCheck, so each get() yields a new VisitsPresenter. It is reached only
   * through viewModelProviderMap under the VisitsPresenter.class key.
   */
  private Provider<VisitsPresenter> visitsPresenterProvider;

  /**
   * Cached zone id. Only the GeofenceMapPresenter provider depends on it, so every presenter built
   * by one component sees the same zone.
   */
  private Provider<org.threeten.bp.ZoneId> zoneIdProvider;

  /**
   * This and the view model providers declared after it are unscoped: every get() constructs a
   * fresh object from the cached shared providers. Any reuse of a view model therefore has to
   * happen in the ViewModelFactory or its callers, not here.
   */
  private Provider<GeofenceMapPresenter> geofenceMapPresenterProvider;

  private Provider<GeofenceVisitsViewModel> geofenceVisitsViewModelProvider;

  private Provider<SettingsViewModel> settingsViewModelProvider;

  private Provider<OnboardViewModel> onboardViewModelProvider;

  /**
   * The field name differs from the type it supplies, VisitDetailsViewModel. viewModelProviderMap
   * keys the field by that type, which is what matters for lookup.
   */
  private Provider<VisitDetailsViewModel> timelineDetailsViewModelProvider;

  private Provider<SegmentsViewModel> segmentsViewModelProvider;

  /**
   * Maps each ViewModel class to the provider that creates it, and is the only input given to
   * ViewModelFactory_Factory. A ViewModel class with no key here is not supplied to the factory by
   * this component.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelProviderMap;

  /**
   * Wrapped in DoubleCheck, so every activity and fragment injected by this component receives the
   * same ViewModelFactory instance.
   */
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * This and the following builder providers return a new, stateless injector factory on each
   * get(). They are kept as providers so that activityInjectorMap can hold them without creating
   * any factory until a class is actually injected.
   */
  private Provider<MainActivitySubcomponent.Builder> mainActivityBuilderProvider;

  private Provider<OnboardActivitySubcomponent.Builder> onboardActivityBuilderProvider;

  private Provider<LoginActivitySubcomponent.Builder> loginActivityBuilderProvider;

  private Provider<TimelineDetailsActivitySubcomponent.Builder> 
      timelineDetailsActivityBuilderProvider;

  private Provider<AboutActivitySubcomponent.Builder> aboutActivityBuilderProvider;

  private Provider<AccessCodeActivitySubcomponent.Builder> accessCodeActivityBuilderProvider;

  private Provider<SegmentsActivitySubcomponent.Builder> segmentsActivityBuilderProvider;

  private Provider<CurrentLocationActivitySubcomponent.Builder> currentLocationActivityBuilderProvider;

  private Provider<TimelineFragmentSubcomponent.Builder> timelineFragmentBuilderProvider;

  private Provider<VisitsFragmentSubcomponent.Builder> visitsFragmentBuilderProvider;

  private Provider<GeofenceMapFragmentSubcomponent.Builder> geofenceMapFragmentBuilderProvider;

  private Provider<GeofenceVisitsFragmentSubcomponent.Builder> geofenceVisitsFragmentBuilderProvider;

  private Provider<TrackingFragmentSubcomponent.Builder> trackingFragmentBuilderProvider;

  private Provider<TimelineDetailsFragmentSubcomponent.Builder> timelineDetailsFragmentBuilderProvider;

  private Provider<SettingsFragmentSubcomponent.Builder> settingsFragmentBuilderProvider;

  private Provider<TripFragmentSubcomponent.Builder> tripFragmentBuilderProvider;

  /**
   * The five onboarding builder fields are named differently from the fragments they serve; for
   * example, this one serves OnboardValuePropFragment. activityInjectorMap pairs each field with
   * its class key, so a renamed or added fragment must be paired there by type.
   */
  private Provider<OnboardValuePropFragmentSubcomponent.Builder> onboardStepBuilderProvider;

  private Provider<OnboardLocationFragmentSubcomponent.Builder> onboardPageBuilderProvider;

  private Provider<OnboardNotificationsFragmentSubcomponent.Builder> onboardViewBuilderProvider;

  private Provider<OnboardBatteryOptimizationFragmentSubcomponent.Builder> onboardBuilderProvider;

  private Provider<OnboardLocationErrorFragmentSubcomponent.Builder> onboardFragmentBuilderProvider;

  /**
   * Entry point for callers. They must pass the Application to the returned Builder before calling
   * build(), otherwise build() fails.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Creates a new DispatchingAndroidInjector on each call from a freshly built map. The second,
   * empty map means only the class keys from activityInjectorMap are consulted. It is called from
   * injectApp, after initialize has set every builder field the map reads.
   */
  private DispatchingAndroidInjector<Activity> activityInjector() {
    return DispatchingAndroidInjector_Factory.<Activity>newInstance(activityInjectorMap(), 
        Collections.emptyMap());
  }

  // Injector factories for activities and fragments alike; activities reuse it for their fragments.
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> activityInjectorMap() {
    // The size hint of 21 matches the number of put calls, so change it whenever an entry is added
    // or removed. The raw Provider casts are needed because, under Java generics, a Provider of a
    // specific Builder is not a Provider of AndroidInjector.Factory. Only providers are stored, so
    // no builder is created until its class is actually injected.
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(21)
        .put(MainActivity.class, (Provider) mainActivityBuilderProvider)
        .put(OnboardActivity.class, (Provider) onboardActivityBuilderProvider)
        .put(LoginActivity.class, (Provider) loginActivityBuilderProvider)
        .put(TimelineDetailsActivity.class, (Provider) timelineDetailsActivityBuilderProvider)
        .put(AboutActivity.class, (Provider) aboutActivityBuilderProvider)
        .put(AccessCodeActivity.class, (Provider) accessCodeActivityBuilderProvider)
        .put(SegmentsActivity.class, (Provider) segmentsActivityBuilderProvider)
        .put(CurrentLocationActivity.class, (Provider) currentLocationActivityBuilderProvider)
        .put(TimelineFragment.class, (Provider) timelineFragmentBuilderProvider)
        .put(VisitsFragment.class, (Provider) visitsFragmentBuilderProvider)
        .put(GeofenceMapFragment.class, (Provider) geofenceMapFragmentBuilderProvider)
        .put(GeofenceVisitsFragment.class, (Provider) geofenceVisitsFragmentBuilderProvider)
        .put(TrackingFragment.class, (Provider) trackingFragmentBuilderProvider)
        .put(TimelineDetailsFragment.class, (Provider) timelineDetailsFragmentBuilderProvider)
        .put(SettingsFragment.class, (Provider) settingsFragmentBuilderProvider)
        .put(TripFragment.class, (Provider) tripFragmentBuilderProvider)
        .put(OnboardValuePropFragment.class, (Provider) onboardStepBuilderProvider)
        .put(OnboardLocationFragment.class, (Provider) onboardPageBuilderProvider)
        .put(OnboardNotificationsFragment.class, (Provider) onboardViewBuilderProvider)
        .put(OnboardBatteryOptimizationFragment.class, (Provider) onboardBuilderProvider)
        .put(OnboardLocationErrorFragment.class, (Provider) onboardFragmentBuilderProvider)
        .build();
  }

  /**
   * The only public injection method of AppComponent. It delegates to injectApp, which installs
   * the activity dispatcher on the App.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void inject(com.ixtaren.pilgrimdemo.App instance) {
    // The return value of injectApp is discarded; the work is the side effect on the instance.
    injectApp(instance);
  }

  /**
   * Order matters here. Each binding factory captures the provider fields it is passed at the
   * moment it is created. So databaseProvider, repositoryProvider and preferencesProvider must be
   * set before the view model providers, and viewModelProviderMap must be set before
   * viewModelFactoryProvider. Moving a line earlier would hand a null provider to a factory. The
   * builder providers at the top read no fields when built, so their position does not matter.
   */
  private void initialize(final AppModule appModuleParam, final Application application) {
    // Each anonymous Provider below returns a new injector factory per get(). Because the factory
    // classes are inner classes, the objects they return keep a reference to this component and
    // use its shared providers.
    this.mainActivityBuilderProvider =
        new Provider<MainActivitySubcomponent.Builder>() {
          @Override
          public MainActivitySubcomponent.Builder get() {
            return new MainActivityInjectorFactory();
          }
        };
    this.onboardActivityBuilderProvider =
        new Provider<OnboardActivitySubcomponent.Builder>() {
          @Override
          public OnboardActivitySubcomponent.Builder get() {
            return new OnboardActivityInjectorFactory();
          }
        };
    this.loginActivityBuilderProvider =
        new Provider<LoginActivitySubcomponent.Builder>() {
          @Override
          public LoginActivitySubcomponent.Builder get() {
            return new LoginActivityInjectorFactory();
          }
        };
    this.timelineDetailsActivityBuilderProvider =
        new Provider<TimelineDetailsActivitySubcomponent.Builder>() {
          @Override
          public TimelineDetailsActivitySubcomponent.Builder get() {
            return new TimelineDetailsActivityInjectorFactory();
          }
        };
    this.aboutActivityBuilderProvider =
        new Provider<AboutActivitySubcomponent.Builder>() {
          @Override
          public AboutActivitySubcomponent.Builder get() {
            return new AboutActivityInjectorFactory();
          }
        };
    this.accessCodeActivityBuilderProvider =
        new Provider<AccessCodeActivitySubcomponent.Builder>() {
          @Override
          public AccessCodeActivitySubcomponent.Builder get() {
            return new AccessCodeActivityInjectorFactory();
          }
        };
    this.segmentsActivityBuilderProvider =
        new Provider<SegmentsActivitySubcomponent.Builder>() {
          @Override
          public SegmentsActivitySubcomponent.Builder get() {
            return new SegmentsActivityInjectorFactory();
          }
        };
    this.currentLocationActivityBuilderProvider =
        new Provider<CurrentLocationActivitySubcomponent.Builder>() {
          @Override
          public CurrentLocationActivitySubcomponent.Builder get() {
            return new CurrentLocationActivityInjectorFactory();
          }
        };
    this.timelineFragmentBuilderProvider =
        new Provider<TimelineFragmentSubcomponent.Builder>() {
          @Override
          public TimelineFragmentSubcomponent.Builder get() {
            return new TimelineFragmentInjectorFactory();
          }
        };
    this.visitsFragmentBuilderProvider =
        new Provider<VisitsFragmentSubcomponent.Builder>() {
          @Override
          public VisitsFragmentSubcomponent.Builder get() {
            return new VisitsFragmentInjectorFactory();
          }
        };
    this.geofenceMapFragmentBuilderProvider =
        new Provider<GeofenceMapFragmentSubcomponent.Builder>() {
          @Override
          public GeofenceMapFragmentSubcomponent.Builder get() {
            return new GeofenceMapFragmentInjectorFactory();
          }
        };
    this.geofenceVisitsFragmentBuilderProvider =
        new Provider<GeofenceVisitsFragmentSubcomponent.Builder>() {
          @Override
          public GeofenceVisitsFragmentSubcomponent.Builder get() {
            return new GeofenceVisitsFragmentInjectorFactory();
          }
        };
    this.trackingFragmentBuilderProvider =
        new Provider<TrackingFragmentSubcomponent.Builder>() {
          @Override
          public TrackingFragmentSubcomponent.Builder get() {
            return new TrackingFragmentInjectorFactory();
          }
        };
    this.timelineDetailsFragmentBuilderProvider =
        new Provider<TimelineDetailsFragmentSubcomponent.Builder>() {
          @Override
          public TimelineDetailsFragmentSubcomponent.Builder get() {
            return new TimelineDetailsFragmentInjectorFactory();
          }
        };
    this.settingsFragmentBuilderProvider =
        new Provider<SettingsFragmentSubcomponent.Builder>() {
          @Override
          public SettingsFragmentSubcomponent.Builder get() {
            return new SettingsFragmentInjectorFactory();
          }
        };
    this.tripFragmentBuilderProvider =
        new Provider<TripFragmentSubcomponent.Builder>() {
          @Override
          public TripFragmentSubcomponent.Builder get() {
            return new TripFragmentInjectorFactory();
          }
        };
    this.onboardStepBuilderProvider =
        new Provider<OnboardValuePropFragmentSubcomponent.Builder>() {
          @Override
          public OnboardValuePropFragmentSubcomponent.Builder get() {
            return new OnboardStepInjectorFactory();
          }
        };
    this.onboardPageBuilderProvider =
        new Provider<OnboardLocationFragmentSubcomponent.Builder>() {
          @Override
          public OnboardLocationFragmentSubcomponent.Builder get() {
            return new OnboardPageInjectorFactory();
          }
        };
    this.onboardViewBuilderProvider =
        new Provider<OnboardNotificationsFragmentSubcomponent.Builder>() {
          @Override
          public OnboardNotificationsFragmentSubcomponent.Builder get() {
            return new OnboardViewInjectorFactory();
          }
        };
    this.onboardBuilderProvider =
        new Provider<OnboardBatteryOptimizationFragmentSubcomponent.Builder>() {
          @Override
          public OnboardBatteryOptimizationFragmentSubcomponent.Builder get() {
            return new OnboardInjectorFactory();
          }
        };
    this.onboardFragmentBuilderProvider =
        new Provider<OnboardLocationErrorFragmentSubcomponent.Builder>() {
          @Override
          public OnboardLocationErrorFragmentSubcomponent.Builder get() {
            return new OnboardFragmentInjectorFactory();
          }
        };
    // Returns the same Application on every get(). This lets the module factories below take the
    // application as a Provider, alongside the other bindings.
    this.applicationProvider = InstanceFactory.create(application);
    // The module factory is asked for the database only on the first get() through DoubleCheck,
    // and the result is then cached. The AppDatabase is therefore created at most once per
    // component and only when something first needs it.
    this.databaseProvider =
        DoubleCheck.provider(AppModule_ProvideAppDatabaseFactory.create(appModuleParam, 
            applicationProvider));
    // Same lazy caching as the database: one PilgrimSdkWrapper per component, created from the
    // application on first use.
    this.repositoryProvider =
        DoubleCheck.provider(AppModule_ProvidePilgrimManagerFactory.create(appModuleParam, 
            applicationProvider));
    // Same lazy caching: one UserSettings per component, created from the application on first
    // use.
    this.preferencesProvider =
        DoubleCheck.provider(AppModule_ProvideAppStoreFactory.create(appModuleParam, 
            applicationProvider));
    // Supplies VisitsPresenter, the class under which viewModelProviderMap keys it. It receives
    // the three shared providers rather than their values, so no database, wrapper or settings
    // object is created at this step.
    this.visitsPresenterProvider =
        TimelineViewModelFactory.newInstance(databaseProvider, repositoryProvider, 
            preferencesProvider);
    // Takes only the module, not the application. It is cached, so repeated GeofenceMapPresenter
    // creation does not recompute the zone.
    this.zoneIdProvider =
        DoubleCheck.provider(AppModule_ProvideZoneIdFactory.create(appModuleParam));
    this.geofenceMapPresenterProvider =
        GeofenceMapPresenterFactory.create(databaseProvider, zoneIdProvider, 
            repositoryProvider);
    // Depends only on the database, so this view model never touches the SDK wrapper or user
    // settings.
    this.geofenceVisitsViewModelProvider =
        GeofenceVisitsViewModelFactory.create(databaseProvider);
    // Built from user settings and the SDK wrapper; it does not receive the database.
    this.settingsViewModelProvider =
        SettingsViewModelFactory.create(preferencesProvider, repositoryProvider);
    // Onboarding depends on user settings alone.
    this.onboardViewModelProvider =
        OnboardViewModelFactory.create(preferencesProvider);
    this.timelineDetailsViewModelProvider =
        TimelineDetailsViewModelFactory.create(databaseProvider, repositoryProvider, 
            preferencesProvider);
    // Depends only on the database.
    this.segmentsViewModelProvider =
        SegmentsViewModelFactory.create(databaseProvider);
    // There are eight put calls, matching the size hint of 8, so change the hint when an entry is
    // added or removed. VisitsViewModel is the only entry created inline, from a factory that
    // takes no arguments, so it has no field and uses no shared provider. The raw Provider casts
    // let a provider of a concrete ViewModel subtype be stored where a Provider<ViewModel> is
    // expected.
    this.viewModelProviderMap =
        MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(8)
            .put(
                VisitsPresenter.class, 
                (Provider) visitsPresenterProvider)
            .put(
                VisitsViewModel.class, 
                (Provider) VisitsViewModelFactory.create())
            .put(
                GeofenceMapPresenter.class, 
                (Provider) geofenceMapPresenterProvider)
            .put(
                GeofenceVisitsViewModel.class, 
                (Provider) geofenceVisitsViewModelProvider)
            .put(
                SettingsViewModel.class, 
                (Provider) settingsViewModelProvider)
            .put(
                OnboardViewModel.class, 
                (Provider) onboardViewModelProvider)
            .put(
                VisitDetailsViewModel.class, 
                (Provider) timelineDetailsViewModelProvider)
            .put(
                SegmentsViewModel.class, 
                (Provider) segmentsViewModelProvider)
            .build();
    // The factory receives the map provider rather than a built map. DoubleCheck keeps one
    // ViewModelFactory per component, which every activity and fragment injector below fetches by
    // calling get().
    this.viewModelFactoryProvider =
        DoubleCheck.provider(ViewModelFactory_Factory.create(viewModelProviderMap));
  }

  /**
   * Builds the activity dispatcher at call time, so it reads the builder providers that initialize
   * has already set. The App receives this dispatcher through AppActivityInjector rather than
   * through a field assignment here.
   */
  private App injectApp(App instance) {
    AppActivityInjector.setActivityInjector(instance, activityInjector());
    return instance;
  }

  /**
   * Private so that components are created only through Builder.build(). That path guarantees a
   * non-null application before initialize runs.
   */
  private DaggerAppComponent(AppModule appModuleParam, Application application) {

    // All provider wiring happens in this single call. No inject method works correctly on a
    // component whose initialize has not completed.
    initialize(appModuleParam, application);
  }

  /**
   * Collects the one required input. A new AppModule is created for each build, so two built
   * components share no module instance and no cached singletons.
   */
  private static final class Builder implements AppComponent.Builder {
    /**
     * Stays null until application() is called; build() checks it.
     */
    private Application application;

    @Override
    public Builder application(Application application) {
      // Rejects a null application immediately with a NullPointerException, instead of failing
      // later at build time.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws IllegalStateException if application() was never called on this Builder.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // Each call creates a separate component with its own set of DoubleCheck caches. For
      // example, building twice and using both components would create two AppDatabase instances.
      return new DaggerAppComponent(new AppModule(), application);
    }
  }

  /**
   * Creates the MainActivity injector. The activity is only null-checked and then passed to a
   * constructor that ignores it, so the injector keeps no reference to the activity.
   */
  private final class MainActivityInjectorFactory implements MainActivitySubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public MainActivitySubcomponent 
    create(MainActivity activity) {
      // A null activity fails here with a NullPointerException, before any injection starts.
      Preconditions.checkNotNull(activity);
      return new MainActivityInjector(activity);
    }
  }

  /**
   * Gives MainActivity two things: a fragment dispatcher and the shared ViewModelFactory. Every
   * activity injector below follows this same two-step pattern.
   */
  private final class MainActivityInjector implements MainActivitySubcomponent {

    /**
     * Built anew on each injection from the same 21-entry map the App uses. Fragments hosted by
     * this activity are therefore resolved by class through the same builder providers.
     */
    private DispatchingAndroidInjector<Fragment>
    fragmentInjector() {
      // Activity keys stay in the map even though this dispatcher handles fragments. Since
      // dispatch goes by the injected instance's class, those entries simply go unused here.
      return DispatchingAndroidInjector_Factory.<Fragment>newInstance(activityInjectorMap(), 
          Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private MainActivity injectMainActivity(MainActivity instance) {
      // The activity gets its own dispatcher object, separate from the App's, although both read
      // the same component providers.
      FragmentInjector.setFragmentInjector(instance, fragmentInjector());
      // get() returns the one cached ViewModelFactory, building it and resolving the view model
      // map on the first call. The cast only restates the declared type.
      FragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    /**
     * Called per activity instance. Every call builds a new fragment dispatcher, but the
     * ViewModelFactory it sets is the same object each time.
     */
    @Override
    public void inject(MainActivity activity) {
      injectMainActivity(activity);
    }

    /**
     * The activity argument is discarded. The injector holds no per-activity state, so its
     * behaviour does not depend on which activity created it.
     */
    private MainActivityInjector(MainActivity activity) {}
  }

  /**
   * Null-checks the OnboardActivity and returns a stateless injector, as for MainActivity.
   */
  private final class OnboardActivityInjectorFactory
          implements OnboardActivitySubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public OnboardActivitySubcomponent create(
            OnboardActivity activity) {
      Preconditions.checkNotNull(activity);
      return new OnboardActivityInjector(activity);
    }
  }

  /**
   * Like the MainActivity injector, it sets a fragment dispatcher and the shared factory. The
   * onboarding fragments it hosts find their own injectors through the OnboardValueProp,
   * OnboardLocation, OnboardNotifications, OnboardBatteryOptimization and OnboardLocationError
   * keys.
   */
  private final class OnboardActivityInjector implements OnboardActivitySubcomponent {

    private DispatchingAndroidInjector<Fragment>
    fragmentInjector() {
      return DispatchingAndroidInjector_Factory.<Fragment>newInstance(activityInjectorMap(), 
          Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private OnboardActivity injectOnboardActivity(OnboardActivity instance) {
      FragmentInjector.setFragmentInjector(instance, fragmentInjector());
      FragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(OnboardActivity activity) {
      injectOnboardActivity(activity);
    }

    private OnboardActivityInjector(OnboardActivity activity) {}
  }

  /**
   * Null-checks the LoginActivity and returns a stateless injector.
   */
  private final class LoginActivityInjectorFactory
          implements LoginActivitySubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public LoginActivitySubcomponent create(
            LoginActivity activity) {
      Preconditions.checkNotNull(activity);
      return new LoginActivityInjector(activity);
    }
  }

  /**
   * Sets up LoginActivity the same way as the other activities: a fragment dispatcher over the
   * full map plus the cached ViewModelFactory.
   */
  private final class LoginActivityInjector implements LoginActivitySubcomponent {

    private DispatchingAndroidInjector<Fragment>
    fragmentInjector() {
      return DispatchingAndroidInjector_Factory.<Fragment>newInstance(activityInjectorMap(), 
          Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      FragmentInjector.setFragmentInjector(instance, fragmentInjector());
      FragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(LoginActivity activity) {
      injectLoginActivity(activity);
    }

    private LoginActivityInjector(LoginActivity activity) {}
  }

  /**
   * Null-checks the AboutActivity and returns a stateless injector.
   */
  private final class AboutActivityInjectorFactory
          implements AboutActivitySubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public AboutActivitySubcomponent create(AboutActivity activity) {
      Preconditions.checkNotNull(activity);
      return new AboutActivityInjector(activity);
    }
  }

  /**
   * Sets up AboutActivity the same way: a fragment dispatcher plus the shared factory.
   */
  private final class AboutActivityInjector implements AboutActivitySubcomponent {

    private DispatchingAndroidInjector<Fragment>
    fragmentInjector() {
      return DispatchingAndroidInjector_Factory.<Fragment>newInstance(activityInjectorMap(), 
          Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private AboutActivity injectAboutActivity(AboutActivity instance) {
      FragmentInjector.setFragmentInjector(instance, fragmentInjector());
      FragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(AboutActivity activity) {
      injectAboutActivity(activity);
    }

    private AboutActivityInjector(AboutActivity activity) {}
  }

  /**
   * Null-checks the AccessCodeActivity and returns a stateless injector.
   */
  private final class AccessCodeActivityInjectorFactory
          implements AccessCodeActivitySubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public AccessCodeActivitySubcomponent create(
            AccessCodeActivity activity) {
      Preconditions.checkNotNull(activity);
      return new AccessCodeActivityInjector(activity);
    }
  }

  /**
   * Sets up AccessCodeActivity with a fragment dispatcher and the shared factory.
   */
  private final class AccessCodeActivityInjector implements AccessCodeActivitySubcomponent {

    private DispatchingAndroidInjector<Fragment>
    fragmentInjector() {
      return DispatchingAndroidInjector_Factory.<Fragment>newInstance(activityInjectorMap(), 
          Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private AccessCodeActivity injectAccessCodeActivity(AccessCodeActivity instance) {
      FragmentInjector.setFragmentInjector(instance, fragmentInjector());
      FragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(AccessCodeActivity activity) {
      injectAccessCodeActivity(activity);
    }

    private AccessCodeActivityInjector(AccessCodeActivity activity) {}
  }

  /**
   * Null-checks the SegmentsActivity and returns a stateless injector.
   */
  private final class SegmentsActivityInjectorFactory
          implements SegmentsActivitySubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public SegmentsActivitySubcomponent create(
            SegmentsActivity activity) {
      Preconditions.checkNotNull(activity);
      return new SegmentsActivityInjector(activity);
    }
  }

  /**
   * SegmentsActivity receives the shared factory, whose map includes a SegmentsViewModel entry
   * backed by the database provider.
   */
  private final class SegmentsActivityInjector implements SegmentsActivitySubcomponent {

    private DispatchingAndroidInjector<Fragment>
    fragmentInjector() {
      return DispatchingAndroidInjector_Factory.<Fragment>newInstance(activityInjectorMap(), 
          Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private SegmentsActivity injectSegmentsActivity(SegmentsActivity instance) {
      FragmentInjector.setFragmentInjector(instance, fragmentInjector());
      FragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(SegmentsActivity activity) {
      injectSegmentsActivity(activity);
    }

    private SegmentsActivityInjector(SegmentsActivity activity) {}
  }

  /**
   * Null-checks the TimelineDetailsActivity and returns a stateless injector.
   */
  private final class TimelineDetailsActivityInjectorFactory
          implements TimelineDetailsActivitySubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public TimelineDetailsActivitySubcomponent create(
            TimelineDetailsActivity activity) {
      Preconditions.checkNotNull(activity);
      return new TimelineDetailsActivityInjector(activity);
    }
  }

  /**
   * This activity's dispatcher can resolve TimelineDetailsFragment through the shared map, and
   * that fragment's injector then sets the same ViewModelFactory.
   */
  private final class TimelineDetailsActivityInjector implements TimelineDetailsActivitySubcomponent {

    private DispatchingAndroidInjector<Fragment>
    fragmentInjector() {
      return DispatchingAndroidInjector_Factory.<Fragment>newInstance(activityInjectorMap(), 
          Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private TimelineDetailsActivity injectTimelineDetailsActivity(TimelineDetailsActivity instance) {
      FragmentInjector.setFragmentInjector(instance, fragmentInjector());
      FragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(TimelineDetailsActivity activity) {
      injectTimelineDetailsActivity(activity);
    }

    private TimelineDetailsActivityInjector(TimelineDetailsActivity activity) {}
  }

  /**
   * Null-checks the CurrentLocationActivity and returns a stateless injector.
   */
  private final class CurrentLocationActivityInjectorFactory
          implements CurrentLocationActivitySubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public CurrentLocationActivitySubcomponent create(
            CurrentLocationActivity activity) {
      Preconditions.checkNotNull(activity);
      return new CurrentLocationActivityInjector(activity);
    }
  }

  /**
   * The last of the eight activity injectors; it gives CurrentLocationActivity a fragment
   * dispatcher and the shared factory.
   */
  private final class CurrentLocationActivityInjector implements CurrentLocationActivitySubcomponent {

    private DispatchingAndroidInjector<Fragment>
    fragmentInjector() {
      return DispatchingAndroidInjector_Factory.<Fragment>newInstance(activityInjectorMap(), 
          Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private CurrentLocationActivity injectCurrentLocationActivity(CurrentLocationActivity instance) {
      FragmentInjector.setFragmentInjector(instance, fragmentInjector());
      FragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(CurrentLocationActivity activity) {
      injectCurrentLocationActivity(activity);
    }

    private CurrentLocationActivityInjector(CurrentLocationActivity activity) {}
  }

  /**
   * Fragment injector factories follow the same null-check-then-construct pattern as the activity
   * factories, and a null fragment fails with a NullPointerException.
   */
  private final class TripFragmentInjectorFactory implements TripFragmentSubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public TripFragmentSubcomponent create(TripFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new TripFragmentInjector(fragment);
    }
  }

  /**
   * Fragment injectors set only the ViewModelFactory, through BaseFragmentInjector. Unlike the
   * activity injectors, they give the fragment no dispatcher of their own.
   */
  private final class TripFragmentInjector implements TripFragmentSubcomponent {

    @SuppressWarnings("unchecked")
    private TripFragment injectTripFragment(TripFragment instance) {
      // Fetches the same cached factory the hosting activity received, so the activity and its
      // fragments share one ViewModelFactory.
      BaseFragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(TripFragment fragment) {
      injectTripFragment(fragment);
    }

    private TripFragmentInjector(TripFragment fragment) {}
  }

  /**
   * Null-checks the TimelineFragment and returns a stateless injector.
   */
  private final class TimelineFragmentInjectorFactory implements TimelineFragmentSubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public TimelineFragmentSubcomponent create(TimelineFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new TimelineFragmentInjector(fragment);
    }
  }

  /**
   * TimelineFragment receives only the shared factory. The factory's map holds the VisitsPresenter
   * provider built from the database, wrapper and settings.
   */
  private final class TimelineFragmentInjector implements TimelineFragmentSubcomponent {

    @SuppressWarnings("unchecked")
    private TimelineFragment injectTimelineFragment(TimelineFragment instance) {
      BaseFragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(TimelineFragment fragment) {
      injectTimelineFragment(fragment);
    }

    private TimelineFragmentInjector(TimelineFragment fragment) {}
  }

  /**
   * Serves OnboardBatteryOptimizationFragment, despite the shorter class name. It is reached
   * through onboardBuilderProvider.
   */
  private final class OnboardInjectorFactory
          implements OnboardBatteryOptimizationFragmentSubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public OnboardBatteryOptimizationFragmentSubcomponent create(OnboardBatteryOptimizationFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new OnboardInjector(fragment);
    }
  }

  /**
   * Sets only the shared factory on OnboardBatteryOptimizationFragment. Its method name,
   * injectOnboardFragment, also appears in OnboardFragmentInjector; this is legal because the two
   * methods live in separate classes.
   */
  private final class OnboardInjector implements OnboardBatteryOptimizationFragmentSubcomponent {

    @SuppressWarnings("unchecked")
    private OnboardBatteryOptimizationFragment injectOnboardFragment(OnboardBatteryOptimizationFragment instance) {
      BaseFragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(OnboardBatteryOptimizationFragment fragment) {
      injectOnboardFragment(fragment);
    }

    private OnboardInjector(OnboardBatteryOptimizationFragment fragment) {}
  }

  /**
   * Serves OnboardLocationErrorFragment, and is reached through onboardFragmentBuilderProvider.
   */
  private final class OnboardFragmentInjectorFactory
          implements OnboardLocationErrorFragmentSubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public OnboardLocationErrorFragmentSubcomponent create(OnboardLocationErrorFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new OnboardFragmentInjector(fragment);
    }
  }

  /**
   * Sets only the shared factory on OnboardLocationErrorFragment.
   */
  private final class OnboardFragmentInjector implements OnboardLocationErrorFragmentSubcomponent {

    @SuppressWarnings("unchecked")
    private OnboardLocationErrorFragment injectOnboardFragment(OnboardLocationErrorFragment instance) {
      BaseFragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(OnboardLocationErrorFragment fragment) {
      injectOnboardFragment(fragment);
    }

    private OnboardFragmentInjector(OnboardLocationErrorFragment fragment) {}
  }

  /**
   * Serves OnboardLocationFragment, and is reached through onboardPageBuilderProvider.
   */
  private final class OnboardPageInjectorFactory implements OnboardLocationFragmentSubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public OnboardLocationFragmentSubcomponent create(OnboardLocationFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new OnboardPageInjector(fragment);
    }
  }

  /**
   * Sets only the shared factory on OnboardLocationFragment.
   */
  private final class OnboardPageInjector implements OnboardLocationFragmentSubcomponent {

    @SuppressWarnings("unchecked")
    private OnboardLocationFragment injectOnboardPage(OnboardLocationFragment instance) {
      BaseFragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(OnboardLocationFragment fragment) {
      injectOnboardPage(fragment);
    }

    private OnboardPageInjector(OnboardLocationFragment fragment) {}
  }

  /**
   * Serves OnboardValuePropFragment, and is reached through onboardStepBuilderProvider.
   */
  private final class OnboardStepInjectorFactory implements OnboardValuePropFragmentSubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public OnboardValuePropFragmentSubcomponent create(OnboardValuePropFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new OnboardStepInjector(fragment);
    }
  }

  /**
   * Sets only the shared factory on OnboardValuePropFragment.
   */
  private final class OnboardStepInjector implements OnboardValuePropFragmentSubcomponent {

    @SuppressWarnings("unchecked")
    private OnboardValuePropFragment injectOnboardStep(OnboardValuePropFragment instance) {
      BaseFragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(OnboardValuePropFragment fragment) {
      injectOnboardStep(fragment);
    }

    private OnboardStepInjector(OnboardValuePropFragment fragment) {}
  }

  /**
   * Serves OnboardNotificationsFragment, and is reached through onboardViewBuilderProvider.
   */
  private final class OnboardViewInjectorFactory
          implements OnboardNotificationsFragmentSubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public OnboardNotificationsFragmentSubcomponent create(OnboardNotificationsFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new OnboardViewInjector(fragment);
    }
  }

  /**
   * Sets only the shared factory on OnboardNotificationsFragment.
   */
  private final class OnboardViewInjector implements OnboardNotificationsFragmentSubcomponent {

    @SuppressWarnings("unchecked")
    private OnboardNotificationsFragment injectOnboardView(OnboardNotificationsFragment instance) {
      BaseFragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(OnboardNotificationsFragment fragment) {
      injectOnboardView(fragment);
    }

    private OnboardViewInjector(OnboardNotificationsFragment fragment) {}
  }

  /**
   * Null-checks the TrackingFragment and returns a stateless injector.
   */
  private final class TrackingFragmentInjectorFactory
          implements TrackingFragmentSubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public TrackingFragmentSubcomponent create(
            TrackingFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new TrackingFragmentInjector(fragment);
    }
  }

  /**
   * Sets only the shared factory on TrackingFragment, through BaseFragmentInjector.
   */
  private final class TrackingFragmentInjector implements TrackingFragmentSubcomponent {

    @SuppressWarnings("unchecked")
    private TrackingFragment injectTrackingFragment(TrackingFragment instance) {
      BaseFragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(
            TrackingFragment fragment) {
      injectTrackingFragment(fragment);
    }

    private TrackingFragmentInjector(TrackingFragment fragment) {}
  }

  /**
   * Null-checks the TimelineDetailsFragment and returns a stateless injector.
   */
  private final class TimelineDetailsFragmentInjectorFactory
          implements TimelineDetailsFragmentSubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public TimelineDetailsFragmentSubcomponent create(
            TimelineDetailsFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new TimelineDetailsFragmentInjector(fragment);
    }
  }

  /**
   * TimelineDetailsFragment receives the shared factory, whose map holds the VisitDetailsViewModel
   * provider.
   */
  private final class TimelineDetailsFragmentInjector implements TimelineDetailsFragmentSubcomponent {

    @SuppressWarnings("unchecked")
    private TimelineDetailsFragment injectTimelineDetailsFragment(TimelineDetailsFragment instance) {
      BaseFragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(TimelineDetailsFragment fragment) {
      injectTimelineDetailsFragment(fragment);
    }

    private TimelineDetailsFragmentInjector(TimelineDetailsFragment fragment) {}
  }

  /**
   * Null-checks the SettingsFragment and returns a stateless injector.
   */
  private final class SettingsFragmentInjectorFactory
          implements SettingsFragmentSubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public SettingsFragmentSubcomponent create(SettingsFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new SettingsFragmentInjector(fragment);
    }
  }

  /**
   * This is the only fragment injector that goes through PreferenceFragmentInjector instead of
   * BaseFragmentInjector. Changing SettingsFragment's base type would mean changing this setter
   * call.
   */
  private final class SettingsFragmentInjector implements SettingsFragmentSubcomponent {

    @SuppressWarnings("unchecked")
    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
      // It still receives the same cached ViewModelFactory as every other fragment, including
      // access to the SettingsViewModel entry.
      PreferenceFragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(SettingsFragment fragment) {
      injectSettingsFragment(fragment);
    }

    private SettingsFragmentInjector(SettingsFragment fragment) {}
  }

  /**
   * Null-checks the GeofenceVisitsFragment and returns a stateless injector.
   */
  private final class GeofenceVisitsFragmentInjectorFactory
          implements GeofenceVisitsFragmentSubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public GeofenceVisitsFragmentSubcomponent create(
            GeofenceVisitsFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new GeofenceVisitsFragmentInjector(fragment);
    }
  }

  /**
   * GeofenceVisitsFragment receives the shared factory, whose GeofenceVisitsViewModel entry
   * depends only on the database.
   */
  private final class GeofenceVisitsFragmentInjector implements GeofenceVisitsFragmentSubcomponent {

    @SuppressWarnings("unchecked")
    private GeofenceVisitsFragment injectGeofenceVisitsFragment(GeofenceVisitsFragment instance) {
      BaseFragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(GeofenceVisitsFragment fragment) {
      injectGeofenceVisitsFragment(fragment);
    }

    private GeofenceVisitsFragmentInjector(GeofenceVisitsFragment fragment) {}
  }

  /**
   * Null-checks the GeofenceMapFragment and returns a stateless injector.
   */
  private final class GeofenceMapFragmentInjectorFactory
          implements GeofenceMapFragmentSubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public GeofenceMapFragmentSubcomponent create(GeofenceMapFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new GeofenceMapFragmentInjector(fragment);
    }
  }

  /**
   * GeofenceMapFragment receives the shared factory. Its GeofenceMapPresenter entry is the only
   * one that uses the cached zone id.
   */
  private final class GeofenceMapFragmentInjector implements GeofenceMapFragmentSubcomponent {

    @SuppressWarnings("unchecked")
    private GeofenceMapFragment injectGeofenceMapFragment(GeofenceMapFragment instance) {
      BaseFragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(GeofenceMapFragment fragment) {
      injectGeofenceMapFragment(fragment);
    }

    private GeofenceMapFragmentInjector(GeofenceMapFragment fragment) {}
  }

  /**
   * Null-checks the VisitsFragment and returns a stateless injector.
   */
  private final class VisitsFragmentInjectorFactory implements VisitsFragmentSubcomponent.Builder {
    @SuppressWarnings("unchecked")
    @Override
    public VisitsFragmentSubcomponent create(VisitsFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new VisitsFragmentInjector(fragment);
    }
  }

  /**
   * VisitsFragment receives the shared factory. Its VisitsViewModel entry is built by a factory
   * with no dependencies.
   */
  private final class VisitsFragmentInjector implements VisitsFragmentSubcomponent {

    @SuppressWarnings("unchecked")
    private VisitsFragment injectVisitsFragment(VisitsFragment instance) {
      BaseFragmentInjector.setModelFactory(instance, (ViewModelFactory) viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(VisitsFragment fragment) {
      injectVisitsFragment(fragment);
    }

    private VisitsFragmentInjector(VisitsFragment fragment) {}
  }
}
