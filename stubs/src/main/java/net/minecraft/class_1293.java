// Stand-in for Minecraft's StatusEffectInstance (class_1293): only what BondCraft calls.
package net.minecraft;

public class class_1293 {
	private final class_1291 type;
	private int duration;
	private final int amplifier;
	private final boolean ambient;
	private final boolean showParticles;
	private final boolean showIcon;

	public class_1293(class_1291 type, int duration, int amplifier) {
		this(type, duration, amplifier, false, true, true);
	}

	public class_1293(class_1291 type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
		this.showParticles = showParticles;
		this.showIcon = showIcon;
	}

	public int method_5578() { return amplifier; }
	public int method_5584() { return duration; }
	public class_1291 method_5579() { return type; }
	public boolean method_5591() { return ambient; }
	public boolean method_5592() { return showIcon; }
	public boolean method_5581() { return showParticles; }

	/** One tick of the effect: the duration goes down; false once it has run out. */
	public boolean standInTick() {
		if (duration > 0) duration--;
		return duration > 0;
	}

	/**
	 * Always writes the " x N" part, which Minecraft leaves out at amplifier 0, and never adds the
	 * particle and icon flags that Minecraft appends.
	 */
	@Override
	public String toString() { return type.method_5567() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
