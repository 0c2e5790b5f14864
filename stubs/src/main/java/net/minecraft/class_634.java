// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): only what BondCraft calls.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

/**
 * Entries come from addPlayer and removePlayer, not from player-list packets.
 */
public class class_634 {
	private final Collection<class_640> playerList = new CopyOnWriteArrayList<>();

	public Collection<class_640> method_2880() { return Collections.unmodifiableCollection(playerList); }

	public void addPlayer(GameProfile profile) {
		removePlayer(profile.getId());
		playerList.add(new class_640(profile));
	}

	public void removePlayer(UUID id) {
		playerList.removeIf(entry -> entry.method_2966().getId().equals(id));
	}
}
