// Stand-in for Minecraft's Vec3d (class_243): only what BondCraft calls.
package net.minecraft;

public class class_243 {
	public static final class_243 field_1353 = new class_243(0.0, 0.0, 0.0);
	public final double field_1352;
	public final double field_1351;
	public final double field_1350;

	public class_243(double x, double y, double z) {
		this.field_1352 = x;
		this.field_1351 = y;
		this.field_1350 = z;
	}

	// Look vector for (pitch, yaw) in degrees: yaw 0 faces +z, yaw 90 faces -x, pitch 90 faces down.
	public static class_243 method_1030(float pitch, float yaw) {
		// Uses exact Math trigonometry in double precision, where Minecraft computes with float
		// and MathHelper's table-based sine, so results can differ slightly.
		double p = Math.toRadians(pitch), w = Math.toRadians(yaw);
		double h = Math.cos(p);
		return new class_243(-Math.sin(w) * h, -Math.sin(p), Math.cos(w) * h);
	}

	public class_243 method_1019(class_243 v) { return method_1031(v.field_1352, v.field_1351, v.field_1350); }
	public class_243 method_1031(double x, double y, double z) { return new class_243(field_1352 + x, field_1351 + y, field_1350 + z); }
	public class_243 method_1020(class_243 v) { return method_1023(v.field_1352, v.field_1351, v.field_1350); }
	public class_243 method_1023(double x, double y, double z) { return method_1031(-x, -y, -z); }
	public class_243 method_1021(double f) { return method_18805(f, f, f); }
	public class_243 method_18805(double fx, double fy, double fz) { return new class_243(field_1352 * fx, field_1351 * fy, field_1350 * fz); }
	public class_243 method_22882() { return method_1021(-1.0); }
	public double method_1026(class_243 v) { return field_1352 * v.field_1352 + field_1351 * v.field_1351 + field_1350 * v.field_1350; }
	public double method_1027() { return method_1026(this); }
	public double method_1033() { return Math.sqrt(method_1027()); }
	public double method_1025(class_243 v) { return method_1020(v).method_1027(); }
	public double method_1022(class_243 v) { return Math.sqrt(method_1025(v)); }
	public class_243 method_1029() {
		double len = method_1033();
		return len < 1.0E-4 ? field_1353 : new class_243(field_1352 / len, field_1351 / len, field_1350 / len);
	}

	@Override public boolean equals(Object o) { return o instanceof class_243 v && Double.compare(v.field_1352, field_1352) == 0 && Double.compare(v.field_1351, field_1351) == 0 && Double.compare(v.field_1350, field_1350) == 0; }
	@Override public int hashCode() { return java.util.Objects.hash(field_1352, field_1351, field_1350); }
	@Override public String toString() { return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")"; }
}
