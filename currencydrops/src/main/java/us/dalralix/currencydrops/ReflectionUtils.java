package us.dalralix.currencydrops;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.bukkit.Bukkit;

/**
 * Looks up classes and members of the server internals, whose package names carry the server
 * version, e.g. net.minecraft.server.v1_8_R3.
 */
public final class ReflectionUtils {
	private ReflectionUtils() {
	}

	public static Method getMethod(String className, PackageType packageType, String methodName,
			Class<?>... parameterTypes) throws NoSuchMethodException, ClassNotFoundException {
		return getMethod(packageType.getClass(className), methodName, parameterTypes);
	}

	/**
	 * A public method matches when each given type can be assigned to its parameter, so a
	 * subclass of the declared parameter type finds it too.
	 */
	public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes)
			throws NoSuchMethodException {
		for(Method method : clazz.getMethods()) {
			if(method.getName().equals(methodName) && accepts(method.getParameterTypes(), parameterTypes))
				return method;
		}
		throw new NoSuchMethodException(clazz.getName() + "." + methodName
				+ Arrays.toString(parameterTypes));
	}

	public static Constructor<?> getConstructor(String className, PackageType packageType,
			Class<?>... parameterTypes) throws NoSuchMethodException, ClassNotFoundException {
		Class<?> clazz = packageType.getClass(className);
		for(Constructor<?> constructor : clazz.getConstructors()) {
			if(accepts(constructor.getParameterTypes(), parameterTypes))
				return constructor;
		}
		throw new NoSuchMethodException(clazz.getName() + Arrays.toString(parameterTypes));
	}

	/**
	 * With declared, the field is one of the class itself, of any access, made accessible.
	 * Otherwise it is a public field, possibly inherited.
	 */
	public static Field getField(String className, PackageType packageType, boolean declared,
			String fieldName) throws NoSuchFieldException, ClassNotFoundException {
		Class<?> clazz = packageType.getClass(className);
		if(!declared)
			return clazz.getField(fieldName);
		Field field = clazz.getDeclaredField(fieldName);
		field.setAccessible(true);
		return field;
	}

	private static boolean accepts(Class<?>[] parameters, Class<?>[] given) {
		if(parameters.length != given.length)
			return false;
		for(int i = 0; i < parameters.length; i++) {
			if(!parameters[i].isAssignableFrom(given[i]))
				return false;
		}
		return true;
	}

	/**
	 * The last part of the running server class's package, e.g. v1_8_R3.
	 */
	private static String getServerVersion() {
		String name = Bukkit.getServer().getClass().getPackage().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public enum PackageType {
		MINECRAFT_SERVER("net.minecraft.server." + getServerVersion()),
		CRAFTBUKKIT_ENTITY("org.bukkit.craftbukkit." + getServerVersion() + ".entity");

		private final String path;

		PackageType(String path) {
			this.path = path;
		}

		public Class<?> getClass(String className) throws ClassNotFoundException {
			return Class.forName(path + "." + className);
		}
	}
}
