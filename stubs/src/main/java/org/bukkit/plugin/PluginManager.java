// Stand-in for the Bukkit API (not served): the loaded plug-ins and their event handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final List<Method> handlers = new ArrayList<>();

	public void addPlugin(JavaPlugin plugin) {
		plugins.put(plugin.getDescription().getName(), plugin);
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Collection<JavaPlugin> getPlugins() {
		return plugins.values();
	}

	/**
	 * Registers each public method of the listener that carries @EventHandler and takes one event.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for(Method method : listener.getClass().getMethods()) {
			if(method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				method.setAccessible(true);
				listeners.add(listener);
				handlers.add(method);
			}
		}
	}

	/**
	 * Calls, in the order they were registered, each handler whose parameter the event is an
	 * instance of.
	 */
	public void callEvent(Event event) {
		for(int i = 0; i < handlers.size(); i++) {
			Method handler = handlers.get(i);
			if(handler.getParameterTypes()[0].isInstance(event)) {
				try {
					handler.invoke(listeners.get(i), event);
				} catch(IllegalAccessException | InvocationTargetException e) {
					throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName()
							+ " to " + handler, e);
				}
			}
		}
	}
}
