/*
 * Declares one method that injects dependencies into a MainApplication instance.
 */
package com.crystal.player;

public interface MainApplication_GeneratedInjector {
  void injectMainApplication(MainApplication mainApplication);
}
