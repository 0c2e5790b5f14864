// Stand-in launcher: wires the stand-in client (MinecraftClient) to the joined server player.
package standin.launcher;

import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_638;
import net.minecraft.class_746;

final class ClientSetup {
	private ClientSetup() {
	}

	/** Gives the client a world (sharing the server overworld's clock) and a player for the server player. */
	static void join(class_3222 player) {
		class_638 world = new class_638(class_1937.field_25179, () -> player.field_13995.method_30002().method_8510());
		world.mirror(player::method_51469);
		class_310.method_1551().joinWorld(new class_746(world, player.method_7334()), world);
	}

	/** A respawned player gets a new client player in a fresh client world, as after the death screen. */
	static void respawn(class_3222 player) {
		join(player);
	}

	static void tick() {
		class_310.method_1551().tick();
	}
}
