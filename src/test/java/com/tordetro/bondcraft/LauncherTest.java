/*
 * Starts the launcher in a separate JVM and feeds two commands through standard input. It then
 * checks the exit code, the startup line, both command answers, and that no non-INFO line on
 * standard error mentions mixin. The agent jar is picked from the test class path by its manifest.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The launcher, started as run.sh starts it, runs the mod and answers the player's commands from standard input. */
class LauncherTest {
	@Test
	void launcherAnswersCommandsFromStandardInputAndExits(@TempDir Path runDir) throws Exception {
		// Surefire passes the test class path in its own property; outside Surefire the JVM's own
		// class path is used.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		String agent = Stream.of(classPath.split(File.pathSeparator)).filter(LauncherTest::isAgentJar).findFirst().orElseThrow();
		// Both streams go to files in the temporary directory. The child therefore never blocks on
		// a full pipe, and both outputs can be read after it ends.
		Process launcher = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dbondcraft.opLevel=4", "-javaagent:" + agent, "-cp", classPath, "standin.launcher.Main")
				.directory(runDir.toFile())
				.redirectOutput(runDir.resolve("out.txt").toFile())
				.redirectError(runDir.resolve("err.txt").toFile())
				.start();
		// Closing the writer ends standard input after the two commands; the test then expects the
		// process to end by itself.
		try (Writer stdin = new OutputStreamWriter(launcher.getOutputStream(), StandardCharsets.UTF_8)) {
			stdin.write("/bondcraft coin\n/bondcraft locate_residue\n");
		}

		// After 120 seconds a launcher that is still running is killed, so its output can still be
		// read and the next assertion fails with it.
		boolean exited = launcher.waitFor(120, TimeUnit.SECONDS);
		if (!exited) launcher.destroyForcibly();
		String out = Files.readString(runDir.resolve("out.txt"));
		String err = Files.readString(runDir.resolve("err.txt"));

		assertTrue(exited, "launcher still running; output:\n" + out + err);
		assertEquals(0, launcher.exitValue(), err);
		assertTrue((out + err).contains("BondCraft STARTED!!!"), err);
		assertTrue(out.contains("Player has 0 coins.\n"), out);
		// (?s) lets .* span lines. Either answer to locate_residue passes, as long as a newline
		// follows it.
		assertTrue(out.matches("(?s).*(Nearest portal residue: -?\\d+ -?\\d+ -?\\d+|No portal residue has been placed\\.)\n.*"), out);
		assertEquals(List.of(), err.lines().filter(line -> line.toLowerCase().contains("mixin") && !line.contains(" INFO ")).toList());
	}

	/**
	 * Directories and other non-jar entries are rejected without opening them; a jar that cannot
	 * be read counts as no match.
	 */
	private static boolean isAgentJar(String entry) {
		if (!entry.endsWith(".jar")) return false;
		try (JarFile jar = new JarFile(entry)) {
			return jar.getManifest() != null && "standin.launcher.Agent".equals(jar.getManifest().getMainAttributes().getValue("Premain-Class"));
		} catch (IOException e) {
			return false;
		}
	}
}
