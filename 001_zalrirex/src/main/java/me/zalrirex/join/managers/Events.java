/*
 * A Bukkit listener that applies configured join, quit, kick and death behaviour, reading every
 * switch and message from static Settings fields. On join it runs a fixed sequence: hiding, join
 * message, spawn teleport, donor broadcast, flight, inventory and experience reset, potion
 * effects, welcome text, title and action bar. The static hiders set is shared by all the
 * handlers. Join adds hidden players to it, the join, quit, kick and donor messages check it, and
 * quit and kick remove the name. The hide step must come first, because the message steps read the
 * set it fills.
 */
package me.zalrirex.join.managers;

import java.util.HashSet;

import me.zalrirex.join.Main;
import me.zalrirex.litejoin.utils.ReflectionUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Events implements Listener {

	/**
	 * Holds player names, not Player objects. It is public and static, so any class can reach it,
	 * and an entry lasts until that player quits or is kicked.
	 */
	public static HashSet<String> hiders = new HashSet<String>();
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player p = event.getPlayer();
		
		//HIDE ON JOIN
		if(Settings.hideOnJoin) {
			// When the permission option is off, every joining player is hidden. When it is on,
			// only players with join.hide are hidden.
			if(!Settings.hideOnJoin_perms) {
				for(Player ps : Bukkit.getOnlinePlayers()) {
					ps.hidePlayer(p);
				}
				hiders.add(p.getName());
				if(Settings.hideOnJoin_show) {
					p.sendMessage(Settings.hideOnJoin_message);
				}
			} else {
				if(p.hasPermission("join.hide")) {
					for(Player ps : Bukkit.getOnlinePlayers()) {
						ps.hidePlayer(p);
					}
					hiders.add(p.getName());
					if(Settings.hideOnJoin_show) {
						p.sendMessage(Settings.hideOnJoin_message);
					}
				}
			}
			// Runs for every joiner, hidden or not, so a newcomer also stops seeing each player
			// who was hidden earlier.
			for(String hiden : hiders) {
				p.hidePlayer(Bukkit.getPlayerExact(hiden));
			}
		}
		
		//JOIN MESSAGE
    	if(Settings.playerJoinMessage) {
    		// A hidden player's join is announced only when the hidden option allows it. A null
    		// join message suppresses the broadcast.
    		if(hiders.contains(p.getName())) {
    			if(Settings.playerJoinMessage_hidden) {
    				event.setJoinMessage(Settings.playerJoinMessage_message.replace("%player%", p.getName()));
    			} else {
    				event.setJoinMessage(null);
    			}
    		} else {
    			event.setJoinMessage(Settings.playerJoinMessage_message.replace("%player%", p.getName()));
    		}
    	} else {
    		event.setJoinMessage(null);
    	}
    	
    	//SPAWN TP ON JOIN
    	if(Settings.spawnTpOnJoin) {
    		// When no spawn is set, only holders of join.admin are told, and no one is teleported.
    		if(Settings.spawnNotSet) {
    			if(p.hasPermission("join.admin")) {
    				p.sendMessage("§a[LiteJoin] §fSpawn location isn't set!");
    			}
    		} else {
    			p.teleport(Settings.spawn);
    		}
    	}
    	
    	//DONATER JOIN MESSAGE
    	if(Settings.onDonaterJoinMessage) {
    		// The whole donor broadcast is skipped when getChatHandler returns null, since the
    		// prefix comes from it.
    		if(VaultHandler.getChatHandler() != null) {
    			if(p.hasPermission("join.donater")) {
    				// Codes written with & in the prefix become colour codes. %prefix% is filled
    				// once, and %name% is filled per recipient.
    				String prefix = ChatColor.translateAlternateColorCodes('&', VaultHandler.getChatHandler().getPlayerPrefix(p));
    				String msg = Settings.onDonaterJoinMessage_message.replace("%prefix%", prefix);
    				if(!hiders.contains(p.getName())) {
    					for(Player ps : Bukkit.getOnlinePlayers()) {
    						ps.sendMessage(msg.replace("%name%", p.getName()));
    					}
    				} else if(Settings.onDonaterJoinMessage_hidden) {
    					for(Player ps : Bukkit.getOnlinePlayers()) {
    						ps.sendMessage(msg.replace("%name%", p.getName()));
    					}
    				}
    			}
    		}
    	}
    	
    	//ENABLE FLIGHT ON JOIN
    	if(Settings.flyOnJoin) {
    		if(Settings.flyOnJoin_perms) {
    			if(p.hasPermission("join.fly")) {
    				p.setAllowFlight(true);
    				p.setFlying(true);
    				if(Settings.flyOnJoin_show) {
    					p.sendMessage(Settings.flyOnJoin_message);
    				}
    			}
    		} else {
    			p.setAllowFlight(true);
        		p.setFlying(true);
        		if(Settings.flyOnJoin_show) {
					p.sendMessage(Settings.flyOnJoin_message);
				}
    		}
    	}
    	
    	//CLEAR INVENTORY ON JOIN
    	if(Settings.clearInvOnJoin) {
    		if(Settings.clearInvOnJoin_perms) {
    			if(p.hasPermission("join.clearinv")) {
    				p.getInventory().clear();
	        		// The armour slots are cleared by this separate call after the main inventory.
	        		p.getInventory().setArmorContents(null);
	        		if(Settings.clearInvOnJoin_show) {
    					p.sendMessage(Settings.clearInvOnJoin_message);
    				}
    			}
    		} else {
    			p.getInventory().clear();
        		p.getInventory().setArmorContents(null);
        		if(Settings.clearInvOnJoin_show) {
					p.sendMessage(Settings.clearInvOnJoin_message);
				}
    		}
    	}
    	
    	//RESET EXP ON JOIN
    	if(Settings.resetExpOnJoin) {
    		if(Settings.resetExpOnJoin_perms) {
    			if(p.hasPermission("join.resetexp")) {
	        		p.setLevel(0);
	        		p.setExp(0);
	        		if(Settings.resetExpOnJoin_show) {
	        			p.sendMessage(Settings.resetExpOnJoin_message);
					}
    			}
    		} else {
    			p.setLevel(0);
        		p.setExp(0);
        		if(Settings.resetExpOnJoin_show) {
        			p.sendMessage(Settings.resetExpOnJoin_message);
				}
    		}
    	}
    	
    	//ON JOIN EFFECTS
    	if(Settings.onJoinEffects) {
    		// Existing effects are removed by type before the configured ones are applied.
    		if(Settings.onJoinEffects_removeOldEffects) {
    			for(PotionEffect pe : p.getActivePotionEffects()) {
    				p.removePotionEffect(pe.getType());
    			}
    		}
    		for(String itemStr : Settings.onJoinEffects_list) {
    			String[] itemValues = itemStr.split(" ");
    			// Entries without exactly three space-separated parts, a known name and two numbers
    			// are skipped silently.
    			if(itemValues.length == 3 && PotionEffectType.getByName(itemValues[0]) != null
    					&& itemValues[1].matches("\\d+") && itemValues[2].matches("\\d+")) {
    				String effect = itemValues[0];
    				// The duration is configured in seconds and multiplied by 20 to get ticks.
    				// Amplifiers count from zero, so "SPEED 30 2" gives 600 ticks at amplifier 1,
    				// which is level 2.
    				int duration = Integer.valueOf(itemValues[1])*20;
    				int power = Integer.valueOf(itemValues[2])-1;
    				p.addPotionEffect(new PotionEffect(PotionEffectType.getByName(effect), duration, power));
    			}
    		}
    	}
    	
    	if(Settings.welcomeMessage) {
    		p.sendMessage(Settings.welcomeMessage_message.replace("%player%", p.getName()));
    	}
    	
    	if(Settings.titleOnJoin) {
    		ReflectionUtil.sendTitle(p, Settings.titleOnJoin_fadeIn, Settings.titleOnJoin_stayTime, Settings.titleOnJoin_fadeOut, Settings.titleOnJoin_first, Settings.titleOnJoin_second);
    	}
    	
    	if(Settings.actionBarOnJoin) {
    		ReflectionUtil.sendActionBar(p, Settings.actionBarOnJoin_message.replace("%player%", p.getName()));
    	}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player p = event.getPlayer();
		
		//QUIT MESSAGE
		if(Settings.playerQuitMessage) {
			// Only visible players get the quit text. A hidden player leaves silently.
			if(!hiders.contains(p.getName())) {
				event.setQuitMessage(Settings.playerQuitMessage_message.replace("%player%", p.getName()));
			} else {
				event.setQuitMessage(null);
			}
		} else {
			event.setQuitMessage(null);
		}
		
		// Dropping the name means a rejoining player is hidden again only if the join rules hide
		// them anew.
		if(hiders.contains(p.getName())) {
			hiders.remove(p.getName());
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerKick(PlayerKickEvent event) {
		Player p = event.getPlayer();
		
		//QUIT MESSAGE
		if(Settings.playerQuitMessage) {
			if(!hiders.contains(p.getName())) {
				event.setLeaveMessage(Settings.playerKickMessage_message.replace("%player%", p.getName()));
			} else {
				event.setLeaveMessage(null);
			}
		} else {
			event.setLeaveMessage(null);
		}
		
		if(hiders.contains(p.getName())) {
			hiders.remove(p.getName());
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerDeath(PlayerDeathEvent event) {
		// Death messages are only cleared here. When they are enabled, the server's own message is
		// left untouched.
		if(!Settings.enableDeathMessages) {
			event.setDeathMessage(null);
		}
	}
}
