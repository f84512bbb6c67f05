// Stand-in for the Bukkit/Paper server, not the real API: every chunk of the one world is kept loaded.
package org.bukkit;

public final class Chunk {
    public boolean isLoaded() {
        return true;
    }
}
