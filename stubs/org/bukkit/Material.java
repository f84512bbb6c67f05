// Stand-in for the Bukkit/Paper server, not the real API: the block types that the world and the typed start use.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), DIRT(true), GRASS_BLOCK(true), GLASS(true), WATER(false), LAVA(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
