package com.ixtaren.pilgrimdemo.main.geofence2;

import com.ixtaren.pilgrimdemo.database.AppDatabase;
import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.threeten.bp.ZoneId;

/**
 * Despite its name, this factory builds a GeofenceMapPresenter.
 */
public final class DayRepositoryFactory implements Factory<GeofenceMapPresenter> {
	private final Provider<AppDatabase> appDatabaseProvider;
	private final Provider<ZoneId> zoneIdProvider;
	private final Provider<PilgrimSdkWrapper> pilgrimWrapperProvider;

	public DayRepositoryFactory(Provider<AppDatabase> appDatabaseProvider, Provider<ZoneId> zoneIdProvider, Provider<PilgrimSdkWrapper> pilgrimWrapperProvider) {
		this.appDatabaseProvider = appDatabaseProvider;
		this.zoneIdProvider = zoneIdProvider;
		this.pilgrimWrapperProvider = pilgrimWrapperProvider;
	}

	public static DayRepositoryFactory create(Provider<AppDatabase> appDatabaseProvider, Provider<ZoneId> zoneIdProvider, Provider<PilgrimSdkWrapper> pilgrimWrapperProvider) {
		return new DayRepositoryFactory(appDatabaseProvider, zoneIdProvider, pilgrimWrapperProvider);
	}

	/**
	 * Every call reads each of the three held sources once and returns a new presenter. Nothing is
	 * cached between calls.
	 */
	@Override
	public GeofenceMapPresenter get() {
		return new GeofenceMapPresenter(appDatabaseProvider.get(), zoneIdProvider.get(), pilgrimWrapperProvider.get());
	}
}
