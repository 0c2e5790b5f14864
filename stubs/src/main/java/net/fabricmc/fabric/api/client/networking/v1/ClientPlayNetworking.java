// Stand-in for Fabric API's ClientPlayNetworking: in-process channels between the stand-in client and server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
	private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();
	/** Set by the launcher on join: hands a client-to-server buffer to the server side. Null drops packets. */
	public static volatile BiConsumer<class_2960, class_2540> toServer;

	private ClientPlayNetworking() {
	}

	public static boolean registerGlobalReceiver(class_2960 id, PlayChannelHandler handler) {
		return RECEIVERS.putIfAbsent(id, handler) == null;
	}

	public static void send(class_2960 id, class_2540 buf) {
		BiConsumer<class_2960, class_2540> hook = toServer;
		if (hook != null) hook.accept(id, buf);
	}

	/** Runs the client receiver of id for a buffer the server sent; false when none is registered. */
	public static boolean deliver(class_2960 id, class_2540 buf) {
		PlayChannelHandler handler = RECEIVERS.get(id);
		if (handler == null) return false;
		class_310 client = class_310.method_1551();
		handler.receive(client, client.method_1562(), buf, ClientPlayNetworking::send);
		return true;
	}

	@FunctionalInterface
	public interface PlayChannelHandler {
		void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
	}
}
