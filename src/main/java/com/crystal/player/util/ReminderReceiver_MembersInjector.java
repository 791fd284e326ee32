/*
 * Fills the reminderManager field of a ReminderReceiver: injectMembers asks the provider for a
 * ReminderManager and stores it through injectReminderManager, which writes the field directly.
 */
package com.crystal.player.util;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ReminderReceiver_MembersInjector implements MembersInjector<ReminderReceiver> {
  private final Provider<ReminderManager> reminderManagerProvider;

  private ReminderReceiver_MembersInjector(Provider<ReminderManager> reminderManagerProvider) {
    this.reminderManagerProvider = reminderManagerProvider;
  }

  @Override
  public void injectMembers(ReminderReceiver instance) {
    injectReminderManager(instance, reminderManagerProvider.get());
  }

  public static MembersInjector<ReminderReceiver> create(
      Provider<ReminderManager> reminderManagerProvider) {
    return new ReminderReceiver_MembersInjector(reminderManagerProvider);
  }

  public static void injectReminderManager(ReminderReceiver instance,
      ReminderManager reminderManager) {
    // This is a direct field write, so the field can't be private; the receiver has its manager
    // only after this runs.
    instance.reminderManager = reminderManager;
  }
}
