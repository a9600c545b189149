package me.zalrirex.litejoin.utils;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Server version lookup, titles and action bars for the listeners.
 */
public class ReflectionUtil
{

    /**
     * The last segment of the server implementation's package, e.g. "v1_16_R3".
     */
    public static String getVersion()
    {
        String name = Bukkit.getServer().getClass().getPackage().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * The times are in ticks.
     */
    public static void sendTitle(Player player, int fadeIn, int stayTime, int fadeOut, String title, String subtitle)
    {
        player.sendTitle(title, subtitle, fadeIn, stayTime, fadeOut);
    }

    public static void sendActionBar(Player player, String message)
    {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

}
