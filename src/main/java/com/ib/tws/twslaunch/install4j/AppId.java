/*
 * Maps the two install4j launchers this package starts to the string IDs passed to
 * ApplicationLauncher.
 */
package com.ib.tws.twslaunch.install4j;

/**
 * Class representing install4j application IDs.
 */
public enum AppId {

  UPDATER("443"),

  RESTARTER("640");

  private final String id;

  private AppId(String id) {
    this.id = id;
  }

  public String getId() {
    return this.id;
  }
}
