package com.ixtaren.pilgrimdemo.main.geofence2;

import com.ixtaren.pilgrimdemo.database.AppDatabase;
import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper;

import dagger.internal.d_2;

import g.a.a;

/**
 * Despite its name, this factory builds a GeofenceMapPresenter.
 */
public final class DayRepositoryFactory implements d_2<GeofenceMapPresenter> {
	private final a<AppDatabase> appDatabaseProvider;
	private final a<org.threeten.bp.o> zoneIdProvider;
	private final a<PilgrimSdkWrapper> pilgrimWrapperProvider;

	public DayRepositoryFactory(a<AppDatabase> appDatabaseProvider, a<org.threeten.bp.o> zoneIdProvider, a<PilgrimSdkWrapper> pilgrimWrapperProvider) {
		this.appDatabaseProvider = appDatabaseProvider;
		this.zoneIdProvider = zoneIdProvider;
		this.pilgrimWrapperProvider = pilgrimWrapperProvider;
	}

	public static DayRepositoryFactory create(a<AppDatabase> appDatabaseProvider, a<org.threeten.bp.o> zoneIdProvider, a<PilgrimSdkWrapper> pilgrimWrapperProvider) {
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
