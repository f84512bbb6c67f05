// Stand-in for the Bukkit/Paper server, not the real API: a player respawns.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public final class PlayerRespawnEvent extends PlayerEvent {
    public enum RespawnReason { DEATH }

    private final RespawnReason reason;

    public PlayerRespawnEvent(Player player, RespawnReason reason) {
        super(player);
        this.reason = reason;
    }

    public RespawnReason getRespawnReason() {
        return reason;
    }
}
