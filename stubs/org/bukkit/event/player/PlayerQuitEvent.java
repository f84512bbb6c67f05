// Stand-in for the Bukkit/Paper server, not the real API: a player is leaving.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public final class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
