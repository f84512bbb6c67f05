// Stand-in for the Bukkit/Paper server, not the real API: the base of a command.
package org.bukkit.command;

public abstract class Command {
}
