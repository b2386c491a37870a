// Stand-in for the Bukkit API (not served): the stand-in PluginManager finds handlers itself, so
// this list holds nothing.
package org.bukkit.event;

public class HandlerList {
}
