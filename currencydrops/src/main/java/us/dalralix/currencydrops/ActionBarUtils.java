/*
 * Sends a text message to a player's action bar by building a server chat packet through
 * reflection, or sends a normal chat message when the needed handles can't be found. The static
 * block looks up every method, constructor and field once, when the class loads, and sets the
 * enabled flag. sendActionBar then turns the text into a JSON text component, wraps it in a packet
 * and hands it to the player's connection. The packet constructor is whichever form exists: one
 * taking a byte type, or one taking a ChatMessageType constant.
 */
package us.dalralix.currencydrops;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.entity.Player;

public final class ActionBarUtils {
	private static Method serializeChat;
	private static Constructor<?> packetPlayOutChat;
	private static Class<?> craftPlayer;
	private static Method getCraftPlayerHandle;
	private static Field playerConnection;
	private static Method sendPacket;

	/**
	 * Set true only after every lookup in the static block succeeds; any failure leaves it false,
	 * and sendActionBar then falls back to plain chat.
	 */
	private static boolean enabled;

	//used when the chat packet takes a ChatMessageType instead of a byte
	private static Class<?> chatMessageType;
	private static boolean newChatConstructor;
	private static final byte chatType = 2;
	private static Object gameInfoType;

	static {
		try {
			serializeChat = ReflectionUtils.getMethod(
					"IChatBaseComponent$ChatSerializer",
					ReflectionUtils.PackageType.MINECRAFT_SERVER, "a",
					String.class);
			try {
				packetPlayOutChat = ReflectionUtils.getConstructor(
						"PacketPlayOutChat",
						ReflectionUtils.PackageType.MINECRAFT_SERVER,
						serializeChat.getReturnType(), byte.class);
			} catch(NoSuchMethodException | ClassNotFoundException e) {
				// Reached when no constructor takes a byte. The type argument is then the
				// GAME_INFO constant read from the ChatMessageType enum, and newChatConstructor
				// records which form to call.
				chatMessageType = ReflectionUtils.PackageType.MINECRAFT_SERVER.getClass("ChatMessageType");
				gameInfoType = chatMessageType.getField("GAME_INFO").get(null);
				packetPlayOutChat = ReflectionUtils.getConstructor(
						"PacketPlayOutChat",
						ReflectionUtils.PackageType.MINECRAFT_SERVER,
						serializeChat.getReturnType(), chatMessageType);
				newChatConstructor = true;
			}
			getCraftPlayerHandle = ReflectionUtils.getMethod("CraftPlayer",
					ReflectionUtils.PackageType.CRAFTBUKKIT_ENTITY, "getHandle");
			craftPlayer = getCraftPlayerHandle.getDeclaringClass();
			playerConnection = ReflectionUtils.getField("EntityPlayer",
					ReflectionUtils.PackageType.MINECRAFT_SERVER, false,
					"playerConnection");
			sendPacket = ReflectionUtils.getMethod(
					playerConnection.getType(), "sendPacket",
					packetPlayOutChat.getDeclaringClass());
			enabled = true;
		} catch(NoSuchMethodException | NoSuchFieldException
				| ClassNotFoundException | IllegalAccessException e) {
			e.printStackTrace();
			enabled = false;
		}
	}

	private ActionBarUtils() {
	}

	public static void sendActionBar(Player p, String msg) {
		if(!enabled) {
			p.sendMessage(msg);
			return;
		}
		try {
			// Backslashes are escaped before quotes so that the backslash added in front of each
			// quote isn't doubled; for example a"b becomes {"text":"a\"b"}.
			Object barmsg = serializeChat.invoke(null, "{\"text\":\"" + msg.replace("\\", "\\\\")
					.replace("\"", "\\\"") + "\"}");

			Object bar;
			if(newChatConstructor)
				bar = packetPlayOutChat.newInstance(barmsg, gameInfoType);
			else
				bar = packetPlayOutChat.newInstance(barmsg, chatType);
			// The player is cast to the server's player class so that getHandle returns the entity
			// whose connection field holds sendPacket.
			Object handle = getCraftPlayerHandle.invoke(craftPlayer.cast(p));
			sendPacket.invoke(playerConnection.get(handle), bar);
		} catch(IllegalAccessException
				| InvocationTargetException | InstantiationException e) {
			e.printStackTrace();
		}
	}
}
