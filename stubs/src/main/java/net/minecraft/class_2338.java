// Stand-in for Minecraft's BlockPos (class_2338): only what BondCraft calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class class_2338 extends class_2382 {
	public static final class_2338 field_10980 = new class_2338(0, 0, 0);

	public class_2338(int x, int y, int z) { super(x, y, z); }
	public class_2338(class_2382 v) { this(v.method_10263(), v.method_10264(), v.method_10260()); }

	public static class_2338 method_49637(double x, double y, double z) {
		return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
	}

	public static class_2338 method_49638(class_243 pos) { return method_49637(pos.field_1352, pos.field_1351, pos.field_1350); }

	/**
	 * Builds every position up front as a new immutable object, with y outermost, then z, then x;
	 * Minecraft's iterate reuses one mutable position and goes x, then y, then z.
	 */
	private static List<class_2338> box(int x1, int y1, int z1, int x2, int y2, int z2) {
		List<class_2338> list = new ArrayList<>();
		for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
			for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
				for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
					list.add(new class_2338(x, y, z));
		return list;
	}

	public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
		return box(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	public static Stream<class_2338> method_29715(class_238 b) {
		return box(class_3532.method_15357(b.field_1323), class_3532.method_15357(b.field_1322), class_3532.method_15357(b.field_1321),
				class_3532.method_15357(b.field_1320), class_3532.method_15357(b.field_1325), class_3532.method_15357(b.field_1324)).stream();
	}

	public class_2338 method_10062() { return this; }
	public class_2338 method_10069(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new class_2338(x + dx, y + dy, z + dz); }
	public class_2338 method_10081(class_2382 v) { return method_10069(v.method_10263(), v.method_10264(), v.method_10260()); }
	public class_2338 method_10084() { return method_10086(1); }
	public class_2338 method_10086(int n) { return method_10079(class_2350.field_11036, n); }
	public class_2338 method_10074() { return method_10087(1); }
	public class_2338 method_10087(int n) { return method_10079(class_2350.field_11033, n); }
	public class_2338 method_10093(class_2350 dir) { return method_10079(dir, 1); }
	public class_2338 method_10079(class_2350 dir, int n) {
		return n == 0 ? this : new class_2338(x + dir.method_10148() * n, y + dir.method_10164() * n, z + dir.method_10165() * n);
	}

	public static class class_2339 extends class_2338 {
		public class_2339() { super(0, 0, 0); }
		public class_2339(int x, int y, int z) { super(x, y, z); }

		public class_2338.class_2339 method_10103(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}

		public class_2338.class_2339 method_10100(int dx, int dy, int dz) { return method_10103(x + dx, y + dy, z + dz); }

		@Override public class_2338 method_10062() { return new class_2338(x, y, z); }
		@Override public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }
		@Override public class_2338 method_10079(class_2350 dir, int n) { return new class_2338(x + dir.method_10148() * n, y + dir.method_10164() * n, z + dir.method_10165() * n); }
	}
}
