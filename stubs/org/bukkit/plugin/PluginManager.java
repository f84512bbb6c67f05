// Stand-in for the Bukkit/Paper server, not the real API: registers listeners and hands each event to them.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public handler methods are found, where the server also finds private and protected
        // ones declared on the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) handlers.add(new Handler(plugin, listener, method, handler.priority()));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                // As a server does, a failing handler is logged and the others still run.
                Logger.getLogger("Server").log(Level.SEVERE, "Could not pass "
                        + event.getClass().getSimpleName() + " to " + handler.listener(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    public void disablePlugin(Plugin plugin) {
        // Only the plugin's listeners are dropped, unlike the server, which also cancels the
        // plugin's scheduled tasks.
        handlers.removeIf(handler -> handler.plugin() == plugin);
        ((JavaPlugin) plugin).setEnabled(false);
    }
}
