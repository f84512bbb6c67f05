// Stand-in for the Bukkit/Paper server, not the real API: marks a class whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}
