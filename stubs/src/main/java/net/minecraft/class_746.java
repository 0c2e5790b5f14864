// Stand-in for Minecraft's ClientPlayerEntity (class_746): only what BondCraft calls. Chat and action-bar messages land in class_1657's messages / overlayMessages.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
	public class_746(class_638 world, GameProfile profile) {
		super(world, profile);
	}
}
