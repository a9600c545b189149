/*
 * Loads the joinmc and litejoin plugin classes into ConsoleServer from a temporary folder, drives
 * them with console lines and checks what gets printed. Each test first calls start. start writes
 * a plugin.yml that names the chosen main class and a litejoin command with the alias lj, copies
 * the bundled config.yml beside it, and writes the live plugins/LiteJoin/config.yml before the
 * server loads the folder. run then feeds lines and returns only the text those lines produced.
 * One test loads under OldServer, whose package names a 1.7 server.
 */
package me.zalrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import me.zalrirex.joinmc.Main;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.v1_17_R1.ConsoleServer;
import standin.v1_7_R4.OldServer;

/**
 * Runs part 001's plugins (me.zalrirex.joinmc.Main and its own LiteJoin) on the stand-in server, each with its own
 * class loader, a plugin.yml naming it and part 002's config.yml as the bundled defaults.
 */
class OlderVersionsTest {

	/** Every key that me.zalrirex.joinmc.Settings reads as a string, so that it loads all of them. */
	private static final String JOINMC_CONFIG = """
			Settings:
			  onPlayerJoinMessage: {display: true, displayIfHidden: false, message: '%player% joined'}
			  onPlayerQuitMessage: {message: q}
			  onPlayerKickMessage: {message: k}
			  clearInventoryOnJoin: {message: c}
			  resetExpOnJoin: {message: r}
			  welcomeMessage: {enable: false, message: 'Welcome %player%'}
			  onDonaterJoinMessage: {message: d}
			  titleOnJoin: {firstLine: t, subLine: s}
			  actionBarOnJoin: {message: a}
			  flyOnJoin: {message: f}
			  hideOnJoin: {enable: true, needPerms: true, message: h}
			""";

	/**
	 * JUnit creates a new folder for each test, so the jar folder and the live config from one
	 * test never reach the next.
	 */
	@TempDir
	File folder;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	/**
	 * The server is handed this stream. Autoflush sends each println into output at once, and run
	 * decodes it as UTF-8 so the § colour codes come back intact.
	 */
	private final PrintStream out = new PrintStream(output, true, StandardCharsets.UTF_8);
	/**
	 * Set by start and read by run, so run works only after start.
	 */
	private ConsoleServer server;

	private Plugin start(ConsoleServer server, String main, String config) throws Exception {
		// Files.copy below has no replace option and throws if config.yml already exists here, so
		// start can run only once per test.
		Path jar = folder.toPath().resolve("jar");
		Files.createDirectories(jar);
		Files.writeString(jar.resolve("plugin.yml"), "name: LiteJoin\nmain: " + main
				+ "\nversion: '1.0'\ncommands:\n  litejoin:\n    aliases: [lj]\n");
		// The relative path resolves against the working directory, so these tests expect to run
		// from the 001_zalrirex module folder.
		Files.copy(Path.of("../002_litejoin/src/main/resources/config.yml"), jar.resolve("config.yml"));
		Files.createDirectories(config().getParent());
		// The live config exists before load, so the plugin's first read sees the string the test
		// passed.
		Files.writeString(config(), config);
		this.server = server;
		// The first URL is the folder holding plugin.yml and the bundled defaults; the second is
		// where the compiled Main class was loaded from.
		return server.load(jar.toUri().toURL(), Main.class.getProtectionDomain().getCodeSource().getLocation());
	}

	private Path config() {
		return folder.toPath().resolve("plugins/LiteJoin/config.yml");
	}

	private String run(String... lines) {
		// Clearing first keeps start-up output and earlier lines out of the returned text.
		output.reset();
		for (String line : lines)
			server.line(line);
		return output.toString(StandardCharsets.UTF_8);
	}

	// me.zalrirex.joinmc

	@Test
	void joinmcHiddenJoinerIsNotAnnouncedUnlessDisplayIfHidden() throws Exception {
		start(new ConsoleServer(folder, out), "me.zalrirex.joinmc.Main", JOINMC_CONFIG);
		// Bob holds no permissions, so he is not hidden and '%player% joined' is broadcast as Bob
		// joined.
		assertTrue(run("join Bob").contains("[broadcast] Bob joined"));
		// With join.hide and needPerms true, Alex is hidden, and displayIfHidden false keeps his
		// join off the broadcast.
		assertFalse(run("join Alex join.hide").contains("[broadcast]"));
	}

	@Test
	void joinmcReloadRereadsTheFile() throws Exception {
		start(new ConsoleServer(folder, out), "me.zalrirex.joinmc.Main", JOINMC_CONFIG);
		// Only welcomeMessage switches on, so Alex gets Welcome Alex only if lj reload rereads the
		// file.
		Files.writeString(config(), JOINMC_CONFIG.replace("enable: false", "enable: true"));
		assertTrue(run("lj reload").contains("§a[LiteJoin] §fPlugin reloaded."));
		assertTrue(run("join Alex").contains("[Alex] Welcome Alex"));
	}

	@Test
	void joinmcUsesOldMethodsOnAny1_7Server() throws Exception {
		Plugin plugin = start(new OldServer(folder, out), "me.zalrirex.joinmc.Main", JOINMC_CONFIG);
		// The field is static, so getBoolean takes null as its receiver, and getField finds it
		// only if it is public.
		assertTrue(plugin.getClass().getField("useOldMethods").getBoolean(null));
	}

	// part 001's me.zalrirex.litejoin

	@Test
	void litejoinShowsTheSettingsHintToThoseItLets() throws Exception {
		// An empty Settings map leaves every value to the bundled config.yml defaults.
		start(new ConsoleServer(folder, out), "me.zalrirex.litejoin.main.LiteJoin", "Settings: {}\n");
		run("join Bob join.admin");
		assertTrue(run("Bob: lj").contains("[Bob]  Type §a/lj settings§f to see §aall§f plugin's settings!"));
		assertTrue(run("Bob: lj settings").contains("[Bob] §eLiteJoin Settings:"));
	}

	@Test
	void litejoinLeavesJoinersInPlaceWithoutSpawn() throws Exception {
		start(new ConsoleServer(folder, out), "me.zalrirex.litejoin.main.LiteJoin", "Settings: {Other: {spawnTpOnJoin: true}}\n");
		// Alex lacks join.admin, so he is not told the spawn is missing and stays at Y 64.0.
		assertFalse(run("join Alex").contains("Spawn location isn't set!"));
		assertEquals(64.0, server.getPlayerExact("Alex").getLocation().getY());
		assertTrue(run("join Bob join.admin").contains("[Bob] §a[LiteJoin] §fSpawn location isn't set!"));
	}
}
