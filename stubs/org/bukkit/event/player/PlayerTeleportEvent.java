// Stand-in for the Bukkit/Paper server, not the real API: a player is teleported; it is also a move.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class PlayerTeleportEvent extends PlayerMoveEvent {
    public enum TeleportCause { PLUGIN, COMMAND }

    public PlayerTeleportEvent(Player player, Location from, Location to) {
        super(player, from, to);
    }
}
