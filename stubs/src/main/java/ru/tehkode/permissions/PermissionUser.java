/* Stand-in for PermissionsEx's ru.tehkode.permissions.PermissionUser: a user's prefix. */
package ru.tehkode.permissions;

public class PermissionUser {

	public String prefix = "";

	public String getPrefix() {
		return prefix;
	}
}
