// Stand-in for Minecraft's Identifier (class_2960): only what BondCraft calls.
package net.minecraft;

public class class_2960 implements Comparable<class_2960> {
	private final String namespace;
	private final String path;

	public class_2960(String namespace, String path) {
		// Invalid input throws IllegalArgumentException in this stub, while the game throws its
		// own InvalidIdentifierException.
		if (!isValidNamespace(namespace) || !isValidPath(path)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
		this.namespace = namespace;
		this.path = path;
	}

	public class_2960(String id) {
		this(split(id)[0], split(id)[1]);
	}

	private static String[] split(String id) {
		int i = id.indexOf(':');
		return i < 0 ? new String[] {"minecraft", id} : new String[] {i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1)};
	}

	public static class_2960 method_12829(String id) {
		if (id == null) return null;
		String[] parts = split(id);
		return isValidNamespace(parts[0]) && isValidPath(parts[1]) ? new class_2960(parts[0], parts[1]) : null;
	}

	private static boolean isValidNamespace(String s) {
		if (s == null || s.isEmpty()) return false;
		for (char c : s.toCharArray()) if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
		return true;
	}

	private static boolean isValidPath(String s) {
		if (s == null || s.isEmpty()) return false;
		for (char c : s.toCharArray()) if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
		return true;
	}

	public String method_12836() { return namespace; }
	public String method_12832() { return path; }

	@Override public String toString() { return namespace + ":" + path; }
	@Override public boolean equals(Object o) { return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path); }
	@Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
	@Override public int compareTo(class_2960 o) {
		int c = path.compareTo(o.path);
		return c != 0 ? c : namespace.compareTo(o.namespace);
	}
}
