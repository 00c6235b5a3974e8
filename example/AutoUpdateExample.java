/*
 * Command-line driver for the auto-update service. It builds an Install4jAutoUpdateService, takes
 * the command from the first argument ("channel" if there is none), calls one service method per
 * command and prints the result. Service failures and bad channel names are caught and printed as
 * the exception's simple class name and message.
 */
import com.ib.tws.twslaunch.install4j.Install4jAutoUpdateService;

import twslaunch.autoupdate.AutoUpdateException;
import twslaunch.autoupdate.IAutoUpdateService;
import twslaunch.autoupdate.PreferredChannel;

/**
 * Does the workstation's part: creates the service and runs one job per command (see the README).
 */
public class AutoUpdateExample {

	public static void main(String[] args) {
		final IAutoUpdateService service = new Install4jAutoUpdateService();
		final String command = args.length > 0 ? args[0] : "channel";
		try {
			switch (command) {
			case "channel":
				System.out.println(service.getPreferredChannel() + " (nightly enabled: " + service.isNightlyChannelEnabled() + ")");
				break;
			case "check":
				service.checkForUpdate();
				System.out.println("Update check done");
				break;
			case "running":
				System.out.println("Other launchers running: " + service.areInstalledLaunchersRunning());
				break;
			case "restart":
				// "restart CHANNEL [SKIP]" needs args[1]; args[2], if given, becomes the skip
				// flag.
				service.restartJvm(channel(args[1]), skipUpdateCheck(args, 2));
				System.out.println("Restarter started");
				break;
			case "login":
				service.restartJvm(args[1], channel(args[2]), skipUpdateCheck(args, 3));
				System.out.println("Restarter started");
				break;
			default:
				System.out.println("Commands: channel | check | running | restart CHANNEL [SKIP] | login LOGIN CHANNEL [SKIP]");
			}
		} catch (AutoUpdateException | IllegalArgumentException e) {
			System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}

	private static PreferredChannel channel(String name) {
		// Upper-casing lets "latest" match LATEST; an unknown name makes valueOf throw
		// IllegalArgumentException, which main catches.
		return PreferredChannel.valueOf(name.toUpperCase());
	}

	private static boolean skipUpdateCheck(String[] args, int index) {
		// A missing argument, or any text other than "true" in any case, gives false.
		return args.length > index && Boolean.parseBoolean(args[index]);
	}
}
