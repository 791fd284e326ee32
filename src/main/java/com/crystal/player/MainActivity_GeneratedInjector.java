/*
 * Declares one method that injects dependencies into a MainActivity instance.
 */
package com.crystal.player;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
