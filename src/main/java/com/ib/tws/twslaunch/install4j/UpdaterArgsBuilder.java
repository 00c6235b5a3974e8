/*
 * Fluent builder for the Updater launcher's argument array. It follows the same pattern as the
 * Restarter builder and adds a set of raw arguments that are copied through unchanged. build puts
 * the raw arguments first, then channel and channelChanged, then the optional config directory,
 * session ID and API port, all as -Vname=value. The Updater builder has no skipUpdateCheck option.
 * The channel must be set before build.
 */
package com.ib.tws.twslaunch.install4j;

import java.util.LinkedHashSet;
import java.util.Set;

import twslaunch.autoupdate.PreferredChannel;

/**
 * Builder that creates arguments to launch the Updater launcher (see {@link AppId#UPDATER}).
 */
public final class UpdaterArgsBuilder {

  /**
   * Accumulates across rawArgs calls. Because it is a set, a repeated argument appears only once.
   */
  private final Set<String> rawArgs = new LinkedHashSet<>();
  private PreferredChannel channel;
  private boolean channelChanged;
  private String customJtsConfigDir;
  private String sessionId;
  private String apiPort;

  private UpdaterArgsBuilder() {
  }

  public static UpdaterArgsBuilder custom() {
    return new UpdaterArgsBuilder();
  }

  /**
   * Copies the given elements in, so later changes to the caller's set have no effect; a null
   * argument throws from addAll.
   */
  public UpdaterArgsBuilder rawArgs(Set<String> rawArgs) {
    this.rawArgs.addAll(rawArgs);
    return this;
  }

	public UpdaterArgsBuilder channel(PreferredChannel channel) {
    this.channel = channel;
    return this;
  }

	public UpdaterArgsBuilder channelChanged(boolean channelChanged) {
    this.channelChanged = channelChanged;
    return this;
  }

	public UpdaterArgsBuilder customJtsConfigDir(String customJtsConfigDir) {
    this.customJtsConfigDir = customJtsConfigDir;
    return this;
  }

	public UpdaterArgsBuilder sessionId(String sessionId) {
    this.sessionId = sessionId;
    return this;
  }

	public UpdaterArgsBuilder apiPort(String apiPort) {
    this.apiPort = apiPort;
    return this;
  }

  /**
   * Raw arguments such as the service's proxy -D options come first, ahead of the -V settings, and
   * keep their insertion order.
   */
  public String[] build() {
    final Set<String> args = new LinkedHashSet<>();

    if (rawArgs != null) {
      args.addAll(rawArgs);
    }

    // An unset channel throws NullPointerException here; the name is lower-cased, for example
    // NIGHTLY becomes nightly.
    args.add("-Vchannel=" + channel.name().toLowerCase());
    args.add("-VchannelChanged=" + channelChanged);

    // Null optional values are left out rather than sent with an empty value.
    if (customJtsConfigDir != null) {
      args.add("-VcustomJtsConfigDir=" + customJtsConfigDir);
    }

    if (sessionId != null) {
      args.add("-VsessionId=" + sessionId);
    }

    if (apiPort != null) {
      args.add("-VapiPort=" + apiPort);
    }

    return args.toArray(new String[0]);
  }
}
