/*
 * Client networking for the shop. When the shop-open packet arrives, the shop screen is shown. Buy
 * requests send an item id, and closing sends an empty packet.
 */
package com.tordetro.bondcraft;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;

public final class NyanShopClient {

	private NyanShopClient() {
	}

	public static void registerReceivers() {
		ClientPlayNetworking.registerGlobalReceiver(
			NyanShopNetworking.OPEN_PACKET_ID,
			(client, handler, buf, responseSender) -> client.execute(() ->
				client.method_1507(new NyanShopScreen())
			)
		);
	}

	public static void requestBuy(String itemId) {
		class_2540 buf = PacketByteBufs.create();
		// The item id is written with a 64-character limit.
		buf.method_10788(itemId, 64);
		ClientPlayNetworking.send(NyanShopNetworking.BUY_PACKET_ID, buf);
	}

	public static void notifyClosed() {
		ClientPlayNetworking.send(NyanShopNetworking.CLOSE_PACKET_ID, PacketByteBufs.empty());
	}
}
