// Stand-in for the Bukkit API (not served): the base of all events.
package org.bukkit.event;

public abstract class Event {
}
