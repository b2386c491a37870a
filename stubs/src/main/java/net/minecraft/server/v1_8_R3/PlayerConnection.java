// Stand-in for the server internals (not served): prints the chat packets sent to a player as
// "[NAME action bar] text", or "[NAME] text" for ordinary chat.
package net.minecraft.server.v1_8_R3;

import org.bukkit.ChatColor;

public class PlayerConnection {
	private final String name;

	PlayerConnection(String name) {
		this.name = name;
	}

	public void sendPacket(Packet packet) {
		PacketPlayOutChat chat = (PacketPlayOutChat) packet;
		System.out.println("[" + name + (chat.type == 2 ? " action bar] " : "] ")
				+ ChatColor.stripColor(chat.component.text));
	}
}
