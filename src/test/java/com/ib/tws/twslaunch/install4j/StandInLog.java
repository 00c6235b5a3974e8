/*
 * Test helper for the stub updater and restarter logs. It locates them under .install4j relative
 * to the working directory, deletes them between tests, and splits a log into whitespace-separated
 * words so tests can look for single arguments.
 */
package com.ib.tws.twslaunch.install4j;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The logs of the stub launchers in stubs/tws, where the tests run.
 */
final class StandInLog {

	static final Path UPDATER = Paths.get(".install4j", "updater.log");
	static final Path RESTARTER = Paths.get(".install4j", "restarter.log");

	private StandInLog() {
	}

	static void clear() throws IOException {
		Files.deleteIfExists(UPDATER);
		Files.deleteIfExists(RESTARTER);
	}

	static List<String> words(Path log) throws IOException {
		// Reads the whole file as UTF-8; a log the stub never wrote makes this throw an
		// IOException.
		return Arrays.asList(new String(Files.readAllBytes(log), StandardCharsets.UTF_8).split("\\s+"));
	}
}
