// Stand-in for the Bukkit/Paper server, not the real API: thrown for a file that is not valid YAML.
package org.bukkit.configuration;

public final class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
