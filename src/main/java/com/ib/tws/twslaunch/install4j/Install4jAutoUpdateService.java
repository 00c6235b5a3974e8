/*
 * Runs install4j's Updater and Restarter launchers for the auto-update interface. Each restartJvm
 * overload checks its inputs, builds Restarter arguments with RestarterArgsBuilder and hands them
 * to restartJvmImpl. checkForUpdate first refuses while other launchers of the same install are
 * running. It then resolves the channel and a proxy, builds Updater arguments with
 * UpdaterArgsBuilder, runs the Updater and scans its log for an error marker. All settings come
 * from one static LauncherProperties snapshot shared by every instance, and both launches report
 * to one static callback that only logs.
 */
package com.ib.tws.twslaunch.install4j;

import com.install4j.api.ProcessInfo;
import com.install4j.api.Util;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.macos.MacProcesses;
import com.install4j.api.windows.WinProcesses;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import twslaunch.autoupdate.AutoUpdateException;
import twslaunch.autoupdate.IAutoUpdateService;
import twslaunch.autoupdate.InstalledLaunchersRunningException;
import twslaunch.autoupdate.PreferredChannel;
import twslaunch.autoupdate.UpdateFailedException;

public class Install4jAutoUpdateService implements IAutoUpdateService {

	private static final Logger logger = LogManager.getLogger(Install4jAutoUpdateService.class);

	/**
	 * Used twice: as the relative folder of the updater log, and under installDir to recognise
	 * custom launcher executables.
	 */
	private static final String INSTALL4J_DIR = ".install4j";
	private static final String UPDATER_LOG_ERROR_MARKER = "[ERROR]";
	/**
	 * The path is relative, so it resolves against the process working directory, not against
	 * installDir.
	 */
	private static final File updaterLogPath = new File(INSTALL4J_DIR, "updater.log");
	/**
	 * Built once when the class loads, so system properties changed later are never seen.
	 */
	private static final LauncherProperties launcherProps = new LauncherProperties();
	private static final LauncherCallback launcherCallback = new LauncherCallback();

	public Install4jAutoUpdateService() {
		logger.info("Install4jAutoUpdateService initialized [props={}].", launcherProps);
	}

	@Override
	public PreferredChannel getPreferredChannel() {
		// Passing false ignores the CHANNEL command-line value and reads only the channel
		// property; a missing or invalid value surfaces as an unchecked IllegalArgumentException.
		return getChannel(false);
	}

	@Override
	public boolean isNightlyChannelEnabled() {
		return launcherProps.isNightlyEnabled();
	}

	@Override
	public void restartJvm(PreferredChannel channel) throws AutoUpdateException {
		restartJvm(channel, false);
	}

	@Override
	public void restartJvm(PreferredChannel channel, boolean skipUpdateCheck) throws AutoUpdateException {
		if (channel == null) {
			throw new AutoUpdateException("channel is null");
		}

		// channelChanged is true when the requested channel differs from the one in the channel
		// property; this overload sends no session ID.
		final String[] args = RestarterArgsBuilder.custom()
				.channel(channel)
				.channelChanged(!channel.equals(getPreferredChannel()))
				.customJtsConfigDir(launcherProps.getJtsConfigDir())
				.apiPort(launcherProps.getApiPort())
				.skipUpdateCheck(skipUpdateCheck)
				.build();

		restartJvmImpl(args);
	}

	@Override
	public void restartJvm(String obfuscatedLoginName) throws AutoUpdateException {
		restartJvm(obfuscatedLoginName, false);
	}

	@Override
	public void restartJvm(String obfuscatedLoginName, boolean skipUpdateCheck) throws AutoUpdateException {
		restartJvm(obfuscatedLoginName, getPreferredChannel(), skipUpdateCheck);
	}

	@Override
	public void restartJvm(String obfuscatedLoginName, PreferredChannel channel, boolean skipUpdateCheck) throws AutoUpdateException {
		// Both checks come before any argument building, so a bad call never starts the Restarter.
		if (obfuscatedLoginName == null) {
			throw new AutoUpdateException("obfuscatedLoginName is null");
		}

		if (channel == null) {
			throw new AutoUpdateException("channel is null");
		}

		// Same as the channel-only overload, plus the given login name as the session ID.
		final String[] args = RestarterArgsBuilder.custom()
				.channel(channel)
				.channelChanged(!channel.equals(getPreferredChannel()))
				.customJtsConfigDir(launcherProps.getJtsConfigDir())
				.sessionId(obfuscatedLoginName)
				.apiPort(launcherProps.getApiPort())
				.skipUpdateCheck(skipUpdateCheck)
				.build();

		restartJvmImpl(args);
	}

	@Override
	public void checkForUpdate() throws InstalledLaunchersRunningException, UpdateFailedException {
		// With skipUpdateCheck set, nothing is checked or launched, not even the running-launcher
		// test.
		if (launcherProps.isSkipUpdateCheck()) {
			logger.info("Skipping update check.");
			return;
		}

		// A second instance of the install would block the Updater, so the method fails early with
		// a dedicated exception.
		if (areInstalledLaunchersRunning()) {
			throw new InstalledLaunchersRunningException();
		}

		PreferredChannel channel = null;
		try {
			// Here the command-line CHANNEL value may override the property; an unresolvable
			// channel is rethrown as an update failure.
			channel = getChannel(true);
		} catch (IllegalArgumentException e) {
			throw new UpdateFailedException(e.getMessage());
		}

		// Pass the resolved proxy explicitly to the updater instead of letting install4j detect one
		final Set<String> proxyArgs = new LinkedHashSet<>();
		// When no proxy resolves, no proxy options are added and install4j keeps its own proxy
		// handling.
		final InetSocketAddress proxyAddress = resolveProxyAddress();
		if (proxyAddress != null) {
			proxyArgs.add("-Dinstall4j.noProxy=true");
			proxyArgs.add("-Dinstall4j.noProxyAutoDetect=true");
			proxyArgs.add("-Dinstall4j.clearProxyCache=true");
			proxyArgs.add("-Dinstall4j.showConnectError=true");
			proxyArgs.add("-Dhttp.proxyHost=" + proxyAddress.getHostString());
			proxyArgs.add("-Dhttp.proxyPort=" + proxyAddress.getPort());
			proxyArgs.add("-Dhttps.proxyHost=" + proxyAddress.getHostString());
			proxyArgs.add("-Dhttps.proxyPort=" + proxyAddress.getPort());
		}

		// Unlike restartJvm, channelChanged and the session ID are taken as given from system
		// properties rather than computed here.
		final String[] args = UpdaterArgsBuilder.custom()
				.rawArgs(proxyArgs)
				.channel(channel)
				.channelChanged(launcherProps.isChannelChanged())
				.customJtsConfigDir(launcherProps.getJtsConfigDir())
				.sessionId(launcherProps.getSessionId())
				.apiPort(launcherProps.getApiPort())
				.build();

		logger.info("Checking for update [args={}]...", Arrays.toString(args));

		try {
			// The true argument makes the call block until the Updater exits, which is what makes
			// the log read below meaningful.
			ApplicationLauncher.launchApplication(AppId.UPDATER.getId(), args, true, launcherCallback);

			// A missing log file throws FileNotFoundException, an IOException, so it also ends up
			// as UpdateFailedException.
			if (hasUpdateLogError()) {
				final String msg = "Update failed. Check log file for details: " + updaterLogPath.getAbsolutePath();
				logger.error(msg);
				throw new UpdateFailedException(msg);
			}

		} catch (IOException e) {
			logger.error(e);
			throw new UpdateFailedException(e);
		}
	}

	@Override
	public boolean areInstalledLaunchersRunning() {
		String installDir = launcherProps.getInstallDir();
		String exeName = launcherProps.getExeName();

		// Missing properties count as "no other launcher running", so the update check goes ahead.
		if (installDir == null) {
			logger.error("'installDir' system property is null");
			return false;
		}

		if (exeName == null) {
			logger.error("'exeName' system property is null");
			return false;
		}

		final String exePathPrefix;
		final String customAppsPathPrefix;
		try {
			// Canonical paths make the prefixes comparable with process module paths. There is no
			// trailing separator: with installDir C:\Jts and exeName tws, C:\Jts\tws.exe matches.
			exePathPrefix = new File(installDir, exeName).getCanonicalPath();
			// The trailing separator restricts matches to files inside the .install4j folder.
			customAppsPathPrefix = new File(installDir, INSTALL4J_DIR).getCanonicalPath() + File.separatorChar;
		} catch (IOException e) {
			logger.error(e.getMessage());
			return false;
		}

		logger.debug("exePathPrefix: {}", exePathPrefix);
		logger.debug("customAppsPathPrefix: {}", customAppsPathPrefix);

		final ProcessInfo[] runningProcesses;
		if (Util.isWindows()) {
			runningProcesses = WinProcesses.getRunningProcesses();
		} else if (Util.isMacOS()) {
			runningProcesses = MacProcesses.getRunningProcesses();
		} else {
			// On any platform other than Windows or macOS, the method reports no running
			// launchers.
			return false;
		}

		// This sorted list is built only for the debug log; the loop below scans the raw array.
		final List<String> moduleNames = Arrays.stream(runningProcesses).map(pi -> pi.getModuleName()).sorted().collect(Collectors.toList());
		logger.debug("moduleNames={}", moduleNames);

		// One main launcher instance is the current one; any further instance or custom launcher counts as another
		boolean result = false;
		int mainLauncherCount = 0;
		for (ProcessInfo pi : runningProcesses) {
			String module = pi.getModuleName();
			// The first match is taken to be this process. Two processes under C:\Jts\tws raise
			// the count to 2 and return true.
			if (module.startsWith(exePathPrefix)) {
				if (++mainLauncherCount > 1) {
					logger.info("Found another launcher running: {}", module);
					result = true;
					break;
				}
			} else if (module.startsWith(customAppsPathPrefix)) {
				logger.info("Found another launcher running: {}", module);
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Blocking launch of the Restarter; an IOException from install4j is logged and wrapped.
	 */
	private static void restartJvmImpl(String[] args) throws AutoUpdateException {
		logger.info("Restarting JVM [args={}]...", Arrays.toString(args));

		try {
			ApplicationLauncher.launchApplication(AppId.RESTARTER.getId(), args, true, launcherCallback);
		} catch (IOException e) {
			logger.error(e);
			throw new AutoUpdateException(e);
		}
	}

	/**
	 * The command-line value is tried only when allowOverride is set, and a bad one only logs a
	 * warning. Example: CHANNEL=nightly with nightlyEnabled false fails in resolveChannel, so the
	 * channel property is used instead. A missing or bad channel property throws.
	 */
	private static PreferredChannel getChannel(boolean allowOverride) {
		PreferredChannel channel = null;
		final String channelNameArg = launcherProps.getChannelNameArg();
		final String channelName = launcherProps.getChannelName();

		if (allowOverride) {
			try {
				channel = resolveChannel(channelNameArg);
			} catch (IllegalArgumentException e) {
				logger.warn("Invalid preferred channel '{}' specified on the command-line. Attempting the read it from the 'channel' system property...", channelNameArg);
			}
		}

		if (channel == null) {
			if (channelName == null) {
				final String msg = "Error resolving the preferred channel";
				logger.error(msg);
				throw new IllegalArgumentException(msg);
			}

			try {
				channel = resolveChannel(channelName);
			} catch (IllegalArgumentException e) {
				final String msg = String.format("Invalid preferred channel '%s' specified in the 'channel' system property", channelName);
				logger.error(msg);
				throw new IllegalArgumentException(msg);
			}
		}

		return channel;
	}

	/**
	 * Returns null for a null name. Otherwise it upper-cases the name and looks it up with
	 * valueOf. An unknown name throws from valueOf, and NIGHTLY throws unless nightlyEnabled is
	 * set.
	 */
	private static PreferredChannel resolveChannel(String channelName) throws IllegalArgumentException {
		PreferredChannel channel = null;
		if (channelName != null) {
			channel = PreferredChannel.valueOf(channelName.toUpperCase());
			if (channel.equals(PreferredChannel.NIGHTLY) && !launcherProps.isNightlyEnabled()) {
				throw new IllegalArgumentException();
			}
		}

		return channel;
	}

	/**
	 * Only lines that start with the marker count, and reading stops at the first match.
	 */
	private static boolean hasUpdateLogError() throws IOException {
		boolean result = false;
		BufferedReader in = null;

		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(updaterLogPath), Charset.forName("UTF-8")));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith(UPDATER_LOG_ERROR_MARKER)) {
					result = true;
					break;
				}
			}
		} finally {
			// Closing in finally releases the file even when readLine throws.
			if (in != null) {
				in.close();
			}
		}

		return result;
	}

	/**
	 * Asks the default ProxySelector about the update download URI and keeps only its first proxy.
	 * A DIRECT entry has a null address, so it yields null. A malformed URL or a missing property
	 * also yields null after logging.
	 */
	private static InetSocketAddress resolveProxyAddress() {
		InetSocketAddress result = null;
		String updateDownloadUrl = launcherProps.getUpdateDownloadUrl();
		if (updateDownloadUrl != null) {
			try {
				URI updateDownloadUri = new URI(updateDownloadUrl);
				ProxySelector proxySel = ProxySelector.getDefault();
				List<Proxy> proxies = proxySel.select(updateDownloadUri);
				if (proxies != null && proxies.size() > 0) {
					Proxy proxy = proxies.get(0);
					SocketAddress sa = proxy.address();
					if (sa != null && sa instanceof InetSocketAddress) {
						result = (InetSocketAddress) sa;
						logger.info("Resolved a proxy for accessing '{}': {}", updateDownloadUrl, result);
					}
				}

				if (result == null) {
					logger.info("Proxy not found for accessing '{}'", updateDownloadUrl);
				}
			} catch (URISyntaxException e) {
				logger.error("Error resolving a proxy for accessing '{}'", updateDownloadUrl, e);
			}
		} else {
			logger.error("Error resolving a proxy: 'updateDownloadUrl' property is not set");
		}

		return result;
	}

	/**
	 * Logs the launcher's exit code and shutdown notice; it changes no state and reports no
	 * failure.
	 */
	private static class LauncherCallback implements ApplicationLauncher.Callback {

		@Override
		public void exited(int exitValue) {
			logger.debug("exited({})", exitValue);
		}

		@Override
		public void prepareShutdown() {
			logger.debug("prepareShutdown()");
		}
	}
}
