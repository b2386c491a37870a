/*
 * Resolves the server's player handle method, the player connection field and that connection's
 * packet-sending method by reflection once, when the class loads, and caches them in static
 * fields. sendPacket goes from a Bukkit player to its server-side connection and passes the packet
 * object to it. If any lookup fails, the enabled flag stays false and sendPacket returns false
 * without trying.
 */
package us.dalralix.currencydrops;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.entity.Player;

/**
 * Sends packets to players through reflection on the server internals.
 */
public final class PacketUtils {
	private static Class<?> craftPlayer;
	private static MethodHandle getCraftPlayerHandle;
	private static MethodHandle sendPacket;
	private static Field playerConnection;

	/**
	 * Set to true only after every lookup in the static block has succeeded.
	 */
	private static boolean enabled;

	private PacketUtils() {
	}

	static {
		try {
			craftPlayer = ReflectionUtils.PackageType.CRAFTBUKKIT_ENTITY.getClass("CraftPlayer");
			Method getCraftPlayerHandleMethod = craftPlayer.getMethod("getHandle");
			getCraftPlayerHandle = MethodHandles.lookup().unreflect(getCraftPlayerHandleMethod);

			playerConnection = ReflectionUtils.getField("EntityPlayer", ReflectionUtils.PackageType.MINECRAFT_SERVER, false, "playerConnection");
			// The field's declared type is the connection class, so sendPacket is searched there
			// with the Packet class as its parameter.
			Method sendPacketMethod = ReflectionUtils.getMethod(playerConnection.getType(), "sendPacket", ReflectionUtils.PackageType.MINECRAFT_SERVER.getClass("Packet"));
			sendPacket = MethodHandles.lookup().unreflect(sendPacketMethod);

			enabled = true;
		} catch (IllegalAccessException | NoSuchMethodException | NoSuchFieldException | ClassNotFoundException e) {
			enabled = false;
			e.printStackTrace();
		}
	}

	/**
	 * Send a packet to a player.
	 *
	 * @param p
	 *            player to send packet to
	 * @param packet
	 *            packet instance
	 * @return true if packet was sent, false otherwise
	 */
	public static boolean sendPacket(Player p, Object packet) {
		if (enabled) {
			try {
				// cast throws if p is not a CraftPlayer; the catch below turns that into a false
				// result.
				Object handle = getCraftPlayerHandle.invoke(craftPlayer.cast(p));
				Object connection = playerConnection.get(handle);
				sendPacket.invoke(connection, packet);
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
}
