// Stand-in for the Bukkit/Paper server, not the real API: a loaded plugin.
package org.bukkit.plugin;

public interface Plugin {
    boolean isEnabled();
}
