// Stand-in for Fabric API's ServerPlayNetworking: in-process channels between the stand-in server and client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
	private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new LinkedHashMap<>();

	private ServerPlayNetworking() {
	}

	public static boolean registerGlobalReceiver(class_2960 id, PlayChannelHandler handler) {
		return RECEIVERS.putIfAbsent(id, handler) == null;
	}

	/** Hands a copy of the buffer to the client receiver of id, when the player is the stand-in client's player. */
	public static void send(class_3222 player, class_2960 id, class_2540 buf) {
		net.minecraft.class_746 clientPlayer = net.minecraft.class_310.method_1551().field_1724;
		if (clientPlayer == null || !clientPlayer.method_7334().getId().equals(player.method_7334().getId())) return;
		ClientPlayNetworking.deliver(id, buf.copy());
	}

	/** Runs the server receiver of id for a buffer the client sent; false when none is registered. */
	public static boolean receive(class_3222 player, class_2960 id, class_2540 buf) {
		PlayChannelHandler handler = RECEIVERS.get(id);
		if (handler == null) {
			return false;
		}
		handler.receive(player.field_13995, player, player.field_13987, buf, (replyId, replyBuf) -> send(player, replyId, replyBuf));
		return true;
	}

	@FunctionalInterface
	public interface PlayChannelHandler {
		void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
	}
}
