/*
 * Declares the hook Hilt calls to fill a ReminderReceiver's injected fields.
 */
package com.crystal.player.util;

public interface ReminderReceiver_GeneratedInjector {
  void injectReminderReceiver(ReminderReceiver reminderReceiver);
}
