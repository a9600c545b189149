package me.zalrirex.litejoin.managers;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.Bukkit;

/**
 * This holds the Vault chat provider as static state, filled once by setup, which may run on
 * another thread than the one reading it.
 */
public class VaultHook
{

    private static volatile Chat chatHandler = null;

    private static volatile boolean enabled = false;

    public static void setup()
    {
        try
        {
            // getRegistration returns null when no chat provider is registered. The resulting
            // NullPointerException leaves enabled false and chatHandler null.
            chatHandler = Bukkit.getServer().getServicesManager().getRegistration(Chat.class).getProvider();
            enabled = true;
        }
        catch (NullPointerException e)
        {
            /* no Vault chat provider registered; hook stays disabled */
        }
    }

    public static Chat getChatHandler()
    {
        return chatHandler;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

}
