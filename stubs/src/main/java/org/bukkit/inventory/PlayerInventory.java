/* Stand-in for org.bukkit.inventory.PlayerInventory: the main slots and the armour slots. */
package org.bukkit.inventory;

public class PlayerInventory {

	public ItemStack[] contents = new ItemStack[36];
	public ItemStack[] armor = new ItemStack[4];

	public void clear() {
		contents = new ItemStack[36];
	}

	public void setArmorContents(ItemStack[] items) {
		armor = items == null ? new ItemStack[4] : items;
	}
}
