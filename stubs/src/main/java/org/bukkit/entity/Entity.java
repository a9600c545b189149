/* Stand-in for org.bukkit.entity.Entity: what can take damage. */
package org.bukkit.entity;

public class Entity {
}
