// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Keeps the listeners' handlers by event class and calls them when an event is fired. */
public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) {
    }

    private final Map<Class<?>, List<Handler>> handlers = new HashMap<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) {
                handlers.computeIfAbsent(method.getParameterTypes()[0], c -> new ArrayList<>())
                        .add(new Handler(listener, method, info));
            }
        }
    }

    /** Calls the handlers of the event's exact class, LOWEST priority first. */
    public void callEvent(Event event) {
        List<Handler> list = new ArrayList<>(handlers.getOrDefault(event.getClass(), List.of()));
        list.sort(Comparator.comparing(handler -> handler.info().priority()));
        for (Handler handler : list) {
            if (handler.info().ignoreCancelled() && event.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.method());
                e.printStackTrace();
            }
        }
    }
}
