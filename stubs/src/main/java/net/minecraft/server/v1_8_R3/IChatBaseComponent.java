// Stand-in for the server internals (not served): a chat text, made from its JSON form.
package net.minecraft.server.v1_8_R3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IChatBaseComponent {
	final String text;

	IChatBaseComponent(String text) {
		this.text = text;
	}

	public static class ChatSerializer {
		private static final Pattern TEXT = Pattern.compile("\\{\"text\":\"(.*)\"\\}", Pattern.DOTALL);

		/**
		 * Reads the text of {"text":"..."}; other JSON is kept as it is.
		 */
		public static IChatBaseComponent a(String json) {
			Matcher matcher = TEXT.matcher(json);
			return new IChatBaseComponent(matcher.matches() ? matcher.group(1) : json);
		}
	}
}
