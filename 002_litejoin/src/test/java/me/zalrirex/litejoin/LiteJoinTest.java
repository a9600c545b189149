/*
 * Drives the LiteJoin plugin through ConsoleServer with console lines and checks both the printed
 * text and the players' fields. start writes plugins/LiteJoin/config.yml from the given Settings
 * entries, optionally enables Vault first, then loads the plugin from the code locations of
 * LiteJoin and ReflectionUtil. run clears the shared buffer before feeding lines, so each call
 * returns only what those lines printed. A line starting with a name and a colon runs as that
 * player; other lines run as the console or as server actions such as join, move, tick and damage.
 * Tests that rewrite the config afterwards send lj reload so the plugin reads it again.
 */
package me.zalrirex.litejoin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import me.zalrirex.litejoin.main.LiteJoin;
import me.zalrirex.litejoin.utils.ReflectionUtil;

import net.milkbowl.vault.Vault;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.v1_17_R1.ConsoleServer;
import standin.v1_8_R3.OldServer;

/**
 * Runs LiteJoin as the stand-in server loads it: part 002's classes before part 001's, with the shipped plugin.yml
 * and config.yml, and the plugins/LiteJoin/config.yml that each test writes.
 */
class LiteJoinTest {

	/**
	 * JUnit gives each test a fresh folder, so one test's config never leaks into another.
	 */
	@TempDir
	File folder;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	/**
	 * Autoflush puts every println into output at once, and run decodes it as UTF-8 so § codes
	 * survive.
	 */
	private final PrintStream out = new PrintStream(output, true, StandardCharsets.UTF_8);
	private ConsoleServer server;
	/**
	 * Kept from load so the last test can call the plugin class's static getters by reflection.
	 */
	private Plugin plugin;

	/** Starts the server with Vault and LiteJoin, the config holding the given Settings entries. */
	private void start(String... settings) throws Exception {
		// Vault is on here; noVaultNoDonaterMessage uses the other overload to leave it out.
		start(new ConsoleServer(folder, out), true, settings);
	}

	private void start(ConsoleServer server, boolean vault, String... settings) throws Exception {
		Files.createDirectories(config().getParent());
		// For example, start("Heal: {enable: true}", "Feed: {enable: true}") writes Settings:
		// {Heal: {enable: true}, Feed: {enable: true}}, and start() writes Settings: {}.
		Files.writeString(config(), "Settings: {" + String.join(", ", settings) + "}\n");
		this.server = server;
		// Vault is enabled before LiteJoin is loaded; the donater tests depend on it being
		// present.
		if (vault)
			server.enable(new Vault(), new PluginDescriptionFile("Vault", "1.7", Vault.class.getName()));
		// LiteJoin's location comes first and ReflectionUtil's second, the order in which the
		// server searches the classes.
		plugin = server.load(LiteJoin.class.getProtectionDomain().getCodeSource().getLocation(),
				ReflectionUtil.class.getProtectionDomain().getCodeSource().getLocation());
	}

	private Path config() {
		return folder.toPath().resolve("plugins/LiteJoin/config.yml");
	}

	/** Runs console lines and returns what they printed. */
	private String run(String... lines) {
		// Clearing first keeps the output of start and earlier lines out of the result.
		output.reset();
		for (String line : lines)
			server.line(line);
		return output.toString(StandardCharsets.UTF_8);
	}

	private Player player(String name) {
		// Gives null once the player has left, as quitMessage checks.
		return server.getPlayerExact(name);
	}

	private Player joined(String name, String... permissions) {
		// joined("Bob", "join.admin") sends join Bob join.admin; with no permissions the line is
		// join Alex with a trailing space.
		run("join " + name + " " + String.join(" ", permissions));
		return player(name);
	}

	// Commands

	@Test
	void infoShowsTheSettingsHintToJoinAdminOnly() throws Exception {
		start();
		joined("Alex");
		joined("Bob", "join.admin");
		// Alex lacks join.admin, so he sees the information block but neither the usage line nor
		// the settings hint.
		String alex = run("Alex: lj");
		assertTrue(alex.contains("[Alex] §eLiteJoin Information:") && alex.contains("[Alex]  Version: §a2.0"));
		assertFalse(alex.contains("[Alex] /lj [settings|reload|setspawn|spawn [player]]"));
		assertFalse(alex.contains("/lj settings§f"));
		// The full name with a leading slash reaches the same command as lj.
		assertTrue(run("Bob: /litejoin").contains("[Bob]  Type §a/lj settings§f to see §aall§f plugin's settings!"));
	}

	@Test
	void settingsShowEachSwitch() throws Exception {
		start("Heal: {enable: true}", "DonaterJoinMessage: {display: true}", "Other: {enableDeathMessages: false}");
		String shown = run("lj settings");
		// Heal is set on, while Feed is never mentioned and shows the default OFF.
		assertTrue(shown.contains(" Heal on join: §aON\n") && shown.contains(" Feed on join: §7OFF\n"));
		assertTrue(shown.contains(" Donater join message: §aON\n") && shown.contains(" Death messages: §7OFF\n"));
		Files.writeString(config(), "Settings: {DonaterJoinMessage: {display: false}}\n");
		// The rewrite alone changes nothing until lj reload rereads the file.
		assertTrue(run("lj reload", "lj settings").contains(" Donater join message: §7OFF\n"));
	}

	@Test
	void subcommandsNeedJoinAdmin() throws Exception {
		start();
		joined("Alex", "join.clearinv");
		// join.clearinv is not enough; every subcommand, even an unknown one, must answer with the
		// permission refusal first.
		for (String command : List.of("settings", "reload", "setspawn", "spawn", "spawn Alex", "other"))
			assertTrue(run("Alex: lj " + command).startsWith("[Alex] §cYou don't have permissions!\n"));
	}

	@Test
	void setspawnIsSavedToConfigAndReadBackByReload() throws Exception {
		start();
		joined("Alex", "join.admin");
		run("move Alex world 10.5 70 -3.2");
		// The message shows block coordinates, each floored: 10.5 gives 10, 70 gives 70 and -3.2
		// gives -4 rather than -3.
		assertTrue(run("Alex: lj setspawn").contains("[Alex] §a[LiteJoin] §fJoin (spawn) location §aset§f successfully §7(10, 70, -4)"));
		String saved = Files.readString(config());
		// The file keeps the exact doubles, so Y is written as 70.0.
		assertTrue(saved.contains("Spawn:\n  World: world\n  X: 10.5\n  Y: 70.0\n  Z: -3.2\n"));
		Files.writeString(config(), saved.replace("X: 10.5", "X: 99.0"));
		assertTrue(run("lj reload").startsWith("§a[LiteJoin] §fPlugin reloaded in §a"));
		run("lj spawn Alex");
		// X is 99.0 only if reload took the spawn from the edited file and not from memory.
		assertEquals(99.0, player("Alex").getLocation().getX());
	}

	@Test
	void consoleIsRefusedSetspawnAndSpawn() throws Exception {
		start();
		assertTrue(run("lj setspawn").startsWith("§c[LiteJoin] Only for players!\n"));
		// The two refusals differ in colour codes, and each assertion keeps its exact text.
		assertTrue(run("lj spawn").startsWith("§a[LiteJoin] §fOnly for players!\n"));
	}

	@Test
	void spawnTeleportsTheSenderOnceSet() throws Exception {
		start();
		Player alex = joined("Alex", "join.admin");
		// Before setspawn, spawn only reports that no location is set.
		assertTrue(run("Alex: lj spawn").contains("[Alex] §a[LiteJoin] §fSpawn location isn't set!"));
		// Moving Alex to 0 0 0 after saving makes the teleport visible as Y returning to 80.0.
		run("move Alex world 5 80 5", "Alex: lj setspawn", "move Alex world 0 0 0");
		assertTrue(run("Alex: lj spawn").contains("[Alex] §a[LiteJoin] §fYou have been teleported to spawn."));
		assertEquals(80.0, alex.getLocation().getY());
	}

	@Test
	void spawnOfAnotherPlayerFromTheConsole() throws Exception {
		start();
		Player alex = joined("Alex", "join.admin");
		assertTrue(run("lj spawn Alex").startsWith("§a[LiteJoin] §fSpawn location isn't set!"));
		run("move Alex world 5 80 5", "Alex: lj setspawn", "move Alex world 0 0 0");
		String sent = run("lj spawn Alex");
		assertTrue(sent.contains("[Alex] §a[LiteJoin] §fYou have been teleported to spawn."));
		// The console gets a confirmation and the moved player gets his own notice.
		assertTrue(sent.contains("§a[LiteJoin] §fPlayer §aAlex§f teleported to spawn."));
		assertEquals(5.0, alex.getLocation().getX());
		// Carl never joined, so the name lookup fails.
		assertTrue(run("lj spawn Carl").startsWith("§a[LiteJoin] §fPlayer not found!"));
	}

	@Test
	void anyOtherSubcommandGetsTheUsage() throws Exception {
		start();
		// The console holds every permission, so an unknown subcommand reaches the usage text and
		// not the refusal.
		assertTrue(run("lj help").startsWith("§a[LiteJoin] §fUsage: /litejoin §a<settings/reload/setspawn/spawn>\n"));
	}

	// Events

	@Test
	void joinMessageIsConfiguredOrNone() throws Exception {
		start("PlayerJoinMessage: {message: '&a+ %player%'}");
		// '&a+ %player%' becomes §a+ Alex: & turns into § and the name is filled in.
		assertTrue(run("join Alex").endsWith("[broadcast] §a+ Alex\n"));
		Files.writeString(config(), "Settings: {PlayerJoinMessage: {display: false}}\n");
		run("lj reload");
		assertFalse(run("join Bob").contains("[broadcast]"));
	}

	@Test
	void quitMessage() throws Exception {
		start("PlayerQuitMessage: {message: '&c- %player%'}");
		joined("Alex");
		// assertEquals on the whole output proves the quit prints nothing but the broadcast.
		assertEquals("[broadcast] §c- Alex\n", run("quit Alex"));
		assertNull(player("Alex"));
	}

	@Test
	void kickMessage() throws Exception {
		start("PlayerKickMessage: {message: '&c%player% kicked'}");
		joined("Alex");
		assertEquals("[broadcast] §cAlex kicked\n", run("kick Alex"));
	}

	@Test
	void hiddenPlayersMessagesFollowDisplayIfHidden() throws Exception {
		// Only PlayerQuitMessage has displayIfHidden set; the join and kick messages keep their
		// defaults.
		start("Concealment: {enable: true}", "PlayerQuitMessage: {displayIfHidden: true}");
		// A joiner with join.concealment is hidden, so his join is not announced.
		assertFalse(run("join Alex join.concealment").contains("[broadcast]"));
		// A hidden player's quit is still broadcast, with the bundled default text, because
		// displayIfHidden is true for quits.
		assertTrue(run("quit Alex").contains("[broadcast] §eAlex left the game"));
		joined("Alex", "join.concealment");
		assertFalse(run("kick Alex").contains("[broadcast]"));
		// Bob is not hidden, so the default join message appears.
		assertTrue(run("join Bob").contains("[broadcast] §eBob joined the game"));
	}

	@Test
	void deathMessagesCanBeTurnedOff() throws Exception {
		start("Other: {enableDeathMessages: false}");
		joined("Alex");
		// With death messages off, the die line prints nothing at all.
		assertEquals("", run("die Alex"));
		Files.writeString(config(), "Settings: {}\n");
		run("lj reload");
		assertEquals("[broadcast] Alex died\n", run("die Alex"));
	}

	@Test
	void spawnOnJoin() throws Exception {
		start("Other: {spawnTpOnJoin: true}");
		// Only a join.admin holder is told that the spawn is unset; Bob joins silently.
		assertTrue(run("join Alex join.admin").contains("[Alex] §a[LiteJoin] §fSpawn location isn't set!"));
		assertFalse(run("join Bob").contains("[Bob] §a[LiteJoin]"));
		run("move Alex world 7 90 7", "Alex: lj setspawn");
		// After setspawn at Y 90, a later joiner lands there even without any permission.
		assertEquals(90.0, joined("Carl").getLocation().getY());
	}

	@Test
	void concealmentHidesFromThoseOnlineAndLaterJoiners() throws Exception {
		start("Concealment: {enable: true}");
		Player bob = joined("Bob");
		assertTrue(run("join Alex join.concealment").contains("[Alex] §a[LiteJoin] §fYou are hidden from other players."));
		Player alex = player("Alex");
		Player carl = joined("Carl");
		// Bob joined before Alex and Carl after, so Alex is hidden from both those online and
		// later joiners.
		assertFalse(bob.canSee(alex) || carl.canSee(alex));
		// Hiding is one way: Alex and the others still see everyone else.
		assertTrue(bob.canSee(carl) && alex.canSee(bob) && carl.canSee(bob));
	}

	@Test
	void concealmentWithoutNeedPermsHidesEveryone() throws Exception {
		// needPerms false hides every joiner, and sendMessage false drops the notice to the hidden
		// player.
		start("Concealment: {enable: true, needPerms: false, sendMessage: false}");
		Player alex = joined("Alex");
		assertFalse(run("join Bob").contains("[broadcast]") || player("Bob").messages.contains("§a[LiteJoin] §fYou are hidden from other players."));
		// Each was hidden on joining, so neither sees the other.
		assertFalse(alex.canSee(player("Bob")) || player("Bob").canSee(alex));
	}

	@Test
	void donaterMessageCarriesTheVaultPrefix() throws Exception {
		start();
		joined("Alex");
		// Sets Bob's chat prefix from the console before he joins.
		run("prefix Bob &6[VIP] ");
		String sent = run("join Bob join.donater");
		// The message goes to every online player, Bob included, with the prefix
		// colour-translated.
		assertTrue(sent.contains("[Alex] §fDonater §6[VIP]Bob §fjoined the game!"));
		assertTrue(sent.contains("[Bob] §fDonater §6[VIP]Bob §fjoined the game!"));
		// Carl lacks join.donater, so no donater message is sent.
		assertFalse(run("join Carl").contains("Donater"));
	}

	@Test
	void donaterMessageOfHiddenPlayerFollowsDisplayIfHidden() throws Exception {
		start("Concealment: {enable: true}");
		// Alex is both donater and hidden, and displayIfHidden defaults to not showing.
		assertFalse(run("join Alex join.donater join.concealment").contains("Donater"));
		Files.writeString(config(), "Settings: {Concealment: {enable: true}, DonaterJoinMessage: {displayIfHidden: true}}\n");
		run("lj reload");
		assertTrue(run("join Bob join.donater join.concealment").contains("[Bob] §fDonater Bob §fjoined the game!"));
	}

	@Test
	void noVaultNoDonaterMessage() throws Exception {
		// Without Vault, a join.donater holder still gets no donater message.
		start(new ConsoleServer(folder, out), false);
		assertFalse(run("join Bob join.donater").contains("Donater"));
	}

	@Test
	void flightOnJoin() throws Exception {
		start("Flight: {enable: true}");
		Player alex = joined("Alex", "join.flight");
		// Flight is both allowed and switched on, and the player is told.
		assertTrue(alex.allowFlight && alex.flying);
		assertTrue(alex.messages.contains("§a[LiteJoin] §fFlight enabled."));
		assertFalse(joined("Bob").allowFlight);
	}

	@Test
	void flightJustAllowRise() throws Exception {
		start("Flight: {enable: true, needPerms: false, justAllowRise: true}");
		Player alex = joined("Alex");
		// justAllowRise allows flight but does not start it.
		assertTrue(alex.allowFlight);
		assertFalse(alex.flying);
	}

	@Test
	void clearInventoryAndArmourOnJoin() throws Exception {
		start("ClearInventory: {enable: true}");
		// The player is built directly so items can be placed before server.join runs the join
		// handling.
		Player alex = new Player("Alex", null, "join.clearinv");
		alex.inventory.contents[3] = new ItemStack();
		alex.inventory.armor[0] = new ItemStack();
		server.join(alex);
		// Slot 3 of the contents and slot 0 of the armour were filled, and both must be empty now.
		assertTrue(Arrays.stream(alex.inventory.contents).allMatch(item -> item == null));
		assertTrue(Arrays.stream(alex.inventory.armor).allMatch(item -> item == null));
		assertTrue(alex.messages.contains("§a[LiteJoin] §fYour inventory has been cleared."));
	}

	@Test
	void resetExperienceOnJoin() throws Exception {
		start("ResetExperience: {enable: true}");
		Player alex = new Player("Alex", null, "join.resetexp");
		alex.level = 12;
		alex.exp = 0.5f;
		server.join(alex);
		assertEquals(0, alex.level);
		// Both the level and the progress into it are reset.
		assertEquals(0, alex.exp);
	}

	@Test
	void healOnJoinNeedsThePermission() throws Exception {
		start("Heal: {enable: true}");
		Player alex = new Player("Alex", null, "join.heal");
		Player bob = new Player("Bob", null);
		alex.health = 4;
		bob.health = 4;
		server.join(alex);
		server.join(bob);
		assertEquals(20, alex.health);
		// Bob lacks join.heal, so his health of 4 is left as it was.
		assertEquals(4, bob.health);
	}

	@Test
	void feedOnJoin() throws Exception {
		// needPerms false feeds a player who holds no permissions.
		start("Feed: {enable: true, needPerms: false}");
		Player alex = new Player("Alex", null);
		alex.foodLevel = 3;
		server.join(alex);
		assertEquals(20, alex.foodLevel);
	}

	@Test
	void joinEffects() throws Exception {
		start("JoinEffects: {enable: true, effects: ['SPEED 2']}");
		Player alex = new Player("Alex", null, "join.effects");
		alex.addPotionEffect(new PotionEffect(PotionEffectType.getByName("POISON"), 100, 0));
		server.join(alex);
		// The poison given before joining is gone, and the number after x is one below the config
		// level: SPEED 2 shows x1.
		assertEquals("[SPEED:2147483647t-x1]", alex.effects.values().toString());
	}

	@Test
	void joinEffectsReloadReplacesAndOldEffectsMayStay() throws Exception {
		start("JoinEffects: {enable: true, needPerms: false, effects: ['SPEED 2']}");
		// The config is rewritten before anyone joins, so the reloaded list applies to the first
		// joiner.
		Files.writeString(config(), "Settings: {JoinEffects: {enable: true, needPerms: false, removeOldEffects: false, effects: ['JUMP 1']}}\n");
		run("lj reload");
		Player alex = new Player("Alex", null);
		alex.addPotionEffect(new PotionEffect(PotionEffectType.getByName("POISON"), 100, 0));
		server.join(alex);
		// SPEED is gone, JUMP 1 shows x0, and POISON stays because removeOldEffects is false.
		assertEquals("[POISON:100t-x0, JUMP:2147483647t-x0]", alex.effects.values().toString());
	}

	@Test
	void glowOnJoin() throws Exception {
		start("Glow: {enable: true}");
		Player alex = joined("Alex", "join.glow");
		// Glowing is applied as ambient, without particles.
		assertEquals("[GLOWING:2147483647t-x0 ambient no particles]", alex.effects.values().toString());
		assertTrue(alex.messages.contains("§a[LiteJoin] §fYou are glowing."));
		assertTrue(joined("Bob").effects.isEmpty());
	}

	@Test
	void glowIsSkippedOnV1_8ServersButTitlesAreSent() throws Exception {
		start(new OldServer(folder, out), true, "Glow: {enable: true, needPerms: false}", "TitleWelcome: {enable: true}");
		Player alex = joined("Alex");
		// On a 1.8-named server no glow is applied, yet the title still arrives with its default
		// first line.
		assertTrue(alex.effects.isEmpty());
		assertEquals("§eWelcome", alex.title);
	}

	@Test
	void welcomeMessage() throws Exception {
		start("WelcomeMessage: {needPerms: true}");
		// With needPerms true, only a join.welcome.message holder is greeted.
		assertTrue(run("join Alex join.welcome.message").contains("[Alex] §fWelcome to the server, §aAlex§f!"));
		assertFalse(run("join Bob").contains("Welcome"));
	}

	@Test
	void titleOnJoin() throws Exception {
		start("TitleWelcome: {enable: true, needPerms: true, firstLine: '&6Hi %player%', fadeIn: 5, stayTime: 40, fadeOut: 15}");
		// The times appear in the order fadeIn, stayTime, fadeOut, and the subtitle keeps its
		// default of §f plus the name.
		assertTrue(run("join Alex join.welcome.title").contains("[Alex title] §6Hi Alex | §fAlex (5, 40, 15)\n"));
		assertNull(joined("Bob").title);
	}

	@Test
	void actionBarOnJoin() throws Exception {
		start("ActionBarWelcome: {enable: true, needPerms: true}");
		// Only a join.welcome.actionbar holder gets the action bar; Bob's stays null.
		assertTrue(run("join Alex join.welcome.actionbar").contains("[Alex action bar] §aWelcome, Alex!\n"));
		assertNull(joined("Bob").actionBar);
	}

	@Test
	void damageProtectionEndsAfterItsTime() throws Exception {
		start("DamageProtection: {enable: true}");
		Player alex = joined("Alex", "join.protection");
		assertTrue(alex.messages.contains("§a[LiteJoin] §fYou are protected from damage."));
		// Damage right after joining and again after 99 ticks is ignored, so health stays 20.
		run("damage Alex 5", "tick 99", "damage Alex 5");
		assertEquals(20, alex.health);
		// The 100th tick ends the protection, and this notice is all it prints.
		assertEquals("[Alex] §a[LiteJoin] §fYour protection has ended.\n", run("tick 1"));
		run("damage Alex 5");
		// Once protection ends, the 5 damage lands: 20 becomes 15.
		assertEquals(15, alex.health);
		joined("Bob");
		run("damage Bob 5");
		// Bob lacks join.protection and takes the damage at once.
		assertEquals(15, player("Bob").health);
	}

	@Test
	void damageProtectionEndsSilentlyOnQuit() throws Exception {
		start("DamageProtection: {enable: true, needPerms: false}");
		Player alex = joined("Alex");
		run("quit Alex");
		// Rejoins with the same Player object, which starts a second protection.
		server.join(alex);
		run("quit Alex");
		// Both protections began before a quit, and neither sends its end notice to a player who
		// left.
		assertFalse(run("tick 100").contains("protection has ended"));
	}

	@Test
	void everyJoinerIsCleanedUp() throws Exception {
		start();
		Player alex = new Player("Alex", null);
		alex.fireTicks = 80;
		alex.fallDistance = 12;
		alex.title = "old";
		alex.playerWeather = "DOWNFALL";
		alex.playerTime = "6000";
		// Each field is set before joining and must be cleared by join handling that needs no
		// config or permission.
		server.join(alex);
		assertEquals(0, alex.fireTicks);
		assertEquals(0, alex.fallDistance);
		assertNull(alex.title);
		assertNull(alex.playerWeather);
		assertNull(alex.playerTime);
	}

	@Test
	void enableWritesEveryDefaultAndDisableEmptiesTheLists() throws Exception {
		start("Heal: {enable: true}");
		String written = Files.readString(config());
		// The header comment of the bundled file is kept in the written config.
		assertTrue(written.startsWith("# LiteJoin configuration."));
		for (String section : List.of("PlayerJoinMessage", "PlayerQuitMessage", "PlayerKickMessage", "DonaterJoinMessage",
				"WelcomeMessage", "TitleWelcome", "ActionBarWelcome", "ClearInventory", "ResetExperience", "Heal", "Feed",
				"Flight", "Glow", "Concealment", "DamageProtection", "JoinEffects", "Other"))
			assertTrue(written.contains("\n  " + section + ":\n"), section);
		// The test's enable: true stays, and the missing needPerms is filled in from the defaults.
		assertTrue(written.contains("  Heal:\n    enable: true\n    needPerms: true\n"));
		Files.writeString(config(), "Settings: {Concealment: {enable: true, needPerms: false}, DamageProtection: {enable: true, needPerms: false}}\n");
		run("lj reload", "join Alex");
		// Both getters are static, so invoke takes null; the spelling getHidenPlayers must match
		// the method name.
		List<?> hidden = (List<?>) plugin.getClass().getMethod("getHidenPlayers").invoke(null);
		List<?> protectedPlayers = (List<?>) plugin.getClass().getMethod("getProtectedPlayers").invoke(null);
		// Alex alone joined, and needPerms false puts him in both lists.
		assertEquals(List.of(1, 1), List.of(hidden.size(), protectedPlayers.size()));
		run("stop");
		// These are the list references taken before stop, so the check passes only if stop
		// empties those same lists.
		assertTrue(hidden.isEmpty() && protectedPlayers.isEmpty());
	}
}
