// Stand-in for the server internals (not served): a chat text, made from its JSON form.
package net.minecraft.server.v1_8_R3;

import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class IChatBaseComponent {
	final String text;

	IChatBaseComponent(String text) {
		this.text = text;
	}

	public static class ChatSerializer {
		/**
		 * Reads the text of {"text":"..."} (JSON is read as YAML); malformed JSON throws.
		 */
		public static IChatBaseComponent a(String json) {
			Map<?, ?> component = new Yaml().load(json);
			return new IChatBaseComponent(String.valueOf(component.get("text")));
		}
	}
}
