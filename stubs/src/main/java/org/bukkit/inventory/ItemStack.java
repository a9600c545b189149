/* Stand-in for org.bukkit.inventory.ItemStack: an item in an inventory slot. */
package org.bukkit.inventory;

public class ItemStack {
}
