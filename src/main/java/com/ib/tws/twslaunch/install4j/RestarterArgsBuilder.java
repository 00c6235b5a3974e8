/*
 * Fluent builder that turns restart settings into the argument array for the Restarter launcher. A
 * caller gets an empty builder from custom(), chains setters that store values and return the same
 * builder, and then calls build. build emits arguments in the -Vname=value form in a fixed order:
 * channel, channelChanged, then the optional config directory, session ID and API port, then
 * skipUpdateCheck. The channel must be set before build. Boolean fields default to false and are
 * always written.
 */
package com.ib.tws.twslaunch.install4j;

import java.util.LinkedHashSet;
import java.util.Set;

import twslaunch.autoupdate.PreferredChannel;

/**
 * Builder that creates arguments to launch the Restarter launcher (see {@link AppId#RESTARTER}).
 */
public final class RestarterArgsBuilder {

  /**
   * The only required field: build dereferences it, so an unset channel throws
   * NullPointerException.
   */
  private PreferredChannel channel;
  private boolean channelChanged;
  private String customJtsConfigDir;
  private String sessionId;
  private String apiPort;
  private boolean skipUpdateCheck;

  private RestarterArgsBuilder() {
  }

  public static RestarterArgsBuilder custom() {
    return new RestarterArgsBuilder();
  }

  public RestarterArgsBuilder channel(PreferredChannel channel) {
    this.channel = channel;
    return this;
  }

	public RestarterArgsBuilder channelChanged(boolean channelChanged) {
    this.channelChanged = channelChanged;
    return this;
  }

	public RestarterArgsBuilder customJtsConfigDir(String customJtsConfigDir) {
    this.customJtsConfigDir = customJtsConfigDir;
    return this;
  }

	public RestarterArgsBuilder sessionId(String sessionId) {
    this.sessionId = sessionId;
    return this;
  }

	public RestarterArgsBuilder apiPort(String apiPort) {
    this.apiPort = apiPort;
    return this;
  }

	public RestarterArgsBuilder skipUpdateCheck(boolean skipUpdateCheck) {
    this.skipUpdateCheck = skipUpdateCheck;
    return this;
  }

  /**
   * LinkedHashSet keeps insertion order, so the array order matches the add order below.
   */
  public String[] build() {
    final Set<String> args = new LinkedHashSet<>();

    // The enum name is lower-cased, for example NIGHTLY becomes -Vchannel=nightly.
    args.add("-Vchannel=" + channel.name().toLowerCase());
    args.add("-VchannelChanged=" + channelChanged);

    // Null optional values are omitted entirely instead of being sent as empty or "null".
    if (customJtsConfigDir != null) {
      args.add("-VcustomJtsConfigDir=" + customJtsConfigDir);
    }

    if (sessionId != null) {
      args.add("-VsessionId=" + sessionId);
    }

    if (apiPort != null) {
      args.add("-VapiPort=" + apiPort);
    }

    // Unlike the optional strings, this flag is always emitted, as true or false.
    args.add("-VskipUpdateCheck=" + skipUpdateCheck);
    return args.toArray(new String[0]);
  }
}
