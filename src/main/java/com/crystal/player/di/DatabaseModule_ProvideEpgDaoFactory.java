package com.crystal.player.di;

import com.crystal.player.data.local.AppDatabase;
import com.crystal.player.data.local.EpgDao;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import javax.annotation.processing.Generated;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://dagger.dev"
)
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class DatabaseModule_ProvideEpgDaoFactory implements Factory<EpgDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideEpgDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public EpgDao get() {
    return provideEpgDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideEpgDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideEpgDaoFactory(databaseProvider);
  }

  public static EpgDao provideEpgDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideEpgDao(database));
  }
}
