// Stand-in for Minecraft's DamageSource (class_1282): only what BondCraft calls.
package net.minecraft;

public class class_1282 {
	private final class_5321 type;
	private final String name;
	private final class_1297 source;
	private final class_1297 attacker;

	public class_1282(class_5321 type, String name, class_1297 source, class_1297 attacker) {
		this.type = type;
		this.name = name;
		this.source = source;
		this.attacker = attacker;
	}

	public class_1297 method_5529() { return attacker; }
	public java.lang.String method_5525() { return name; }
	public class_1297 method_5526() { return source; }

	/** Membership comes from the damage-type tag files, looked up by this source's type id. */
	public boolean method_48789(class_6862 tag) { return tag != null && tag.contains(type.method_29177()); }

	public boolean method_49708(class_5321 key) { return type.equals(key); }

	@Override
	public String toString() { return "DamageSource (" + name + ")"; }
}
