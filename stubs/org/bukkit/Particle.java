// Stand-in for the Bukkit/Paper server, not the real API: a few particles with the type of the extra data that each needs.
package org.bukkit;

public enum Particle {
    PORTAL(Void.class), FLAME(Void.class), HEART(Void.class), BLOCK(Material.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }
}
