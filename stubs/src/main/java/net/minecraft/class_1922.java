// Stand-in for Minecraft's BlockView (class_1922): only what BondCraft calls.
package net.minecraft;

import java.util.stream.IntStream;
import java.util.stream.Stream;

public interface class_1922 extends class_5539 {
	class_2680 method_8320(class_2338 pos);

	default class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }

	default Stream<class_2680> method_29546(class_238 box) {
		int minX = (int) Math.floor(box.field_1323), minY = (int) Math.floor(box.field_1322), minZ = (int) Math.floor(box.field_1321);
		int maxX = (int) Math.floor(box.field_1320), maxY = (int) Math.floor(box.field_1325), maxZ = (int) Math.floor(box.field_1324);
		return IntStream.rangeClosed(minX, maxX).boxed().flatMap(x -> IntStream.rangeClosed(minY, maxY).boxed()
				.flatMap(y -> IntStream.rangeClosed(minZ, maxZ).mapToObj(z -> method_8320(new class_2338(x, y, z)))));
	}
}
