/*
 * Creates GeofenceMapPresenter objects for Dagger from providers of the app database, a ZoneId and
 * the PilgrimSdkWrapper. The constructor and create only keep the providers. Any cost or failure
 * of resolving a dependency therefore shows up in get, not when the factory is built.
 */
package com.ixtaren.pilgrimdemo.main.geofence2;

import com.ixtaren.pilgrimdemo.database.AppDatabase;
import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.threeten.bp.ZoneId;

public final class GeofenceMapPresenterFactory implements Factory<GeofenceMapPresenter> {
	private final Provider<AppDatabase> appDatabaseProvider;
	private final Provider<ZoneId> zoneIdProvider;
	private final Provider<PilgrimSdkWrapper> pilgrimWrapperProvider;

	public GeofenceMapPresenterFactory(Provider<AppDatabase> appDatabaseProvider, Provider<ZoneId> zoneIdProvider, Provider<PilgrimSdkWrapper> pilgrimWrapperProvider) {
		this.appDatabaseProvider = appDatabaseProvider;
		this.zoneIdProvider = zoneIdProvider;
		this.pilgrimWrapperProvider = pilgrimWrapperProvider;
	}

	/**
	 * Static alias for the constructor, with the same argument order.
	 */
	public static GeofenceMapPresenterFactory create(Provider<AppDatabase> appDatabaseProvider, Provider<ZoneId> zoneIdProvider, Provider<PilgrimSdkWrapper> pilgrimWrapperProvider) {
		return new GeofenceMapPresenterFactory(appDatabaseProvider, zoneIdProvider, pilgrimWrapperProvider);
	}

	/**
	 * Every call reads each of the three held sources once and returns a new presenter. Nothing is
	 * cached between calls.
	 */
	@Override
	public GeofenceMapPresenter get() {
		// Arguments go in the order database, zone, SDK wrapper.
		return new GeofenceMapPresenter(appDatabaseProvider.get(), zoneIdProvider.get(), pilgrimWrapperProvider.get());
	}
}
