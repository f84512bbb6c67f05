// Stand-in for the Bukkit/Paper server, not the real API: the base of every event.
package org.bukkit.event;

public abstract class Event {
}
