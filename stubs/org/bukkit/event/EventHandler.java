// Stand-in for the Bukkit/Paper server, not the real API: marks a method that receives the events its parameter takes.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    EventPriority priority() default EventPriority.NORMAL;

    // No event of the stand-in can be cancelled, so this changes nothing here.
    boolean ignoreCancelled() default false;
}
