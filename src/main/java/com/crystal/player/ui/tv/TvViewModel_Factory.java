/*
 * Builds TvViewModel objects for Dagger: the factory keeps two providers, and each get call reads
 * a repository and a reminder manager from them and hands both to the constructor through
 * newInstance.
 */
package com.crystal.player.ui.tv;

import com.crystal.player.data.IptvRepository;
import com.crystal.player.util.ReminderManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TvViewModel_Factory implements Factory<TvViewModel> {
  private final Provider<IptvRepository> repositoryProvider;

  private final Provider<ReminderManager> reminderManagerProvider;

  private TvViewModel_Factory(Provider<IptvRepository> repositoryProvider,
      Provider<ReminderManager> reminderManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.reminderManagerProvider = reminderManagerProvider;
  }

  @Override
  public TvViewModel get() {
    // Both providers are queried on every call, so each get builds a new TvViewModel; any sharing
    // of its inputs comes from the providers.
    return newInstance(repositoryProvider.get(), reminderManagerProvider.get());
  }

  public static TvViewModel_Factory create(Provider<IptvRepository> repositoryProvider,
      Provider<ReminderManager> reminderManagerProvider) {
    return new TvViewModel_Factory(repositoryProvider, reminderManagerProvider);
  }

  public static TvViewModel newInstance(IptvRepository repository,
      ReminderManager reminderManager) {
    return new TvViewModel(repository, reminderManager);
  }
}
