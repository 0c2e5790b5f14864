// Stand-in for Minecraft's PlayerEntity (class_1657): only what BondCraft calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1309 {
	private final GameProfile profile;
	private final class_1661 inventory = new class_1661(this);
	private final class_1656 abilities = new class_1656();
	private final class_1796 itemCooldownManager = new class_1796();
	/** Every message sent with method_7353, in order (overlay ones are also in overlayMessages). */
	public final List<class_2561> messages = new ArrayList<>();
	public final List<class_2561> overlayMessages = new ArrayList<>();

	public class_1657(class_1937 world, GameProfile profile) {
		this(class_1299.field_6097, world, profile);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public class_1657(class_1299<?> type, class_1937 world, GameProfile profile) {
		super((class_1299) type, world);
		this.profile = profile;
		if (profile != null && profile.getId() != null) method_5826(profile.getId());
	}

	/** Damages the target with the ATTACK_DAMAGE value (1 when the player has none) and, when hurt, records it as the attacked target; mixins inject at RETURN. */
	public void method_7324(class_1297 target) {
		if (target == null || target == this || !target.method_5805()) return;
		class_1324 attribute = method_5996(class_5134.field_23721);
		float amount = attribute == null ? 1.0F : (float) attribute.method_6194();
		if (target.method_5643(method_48923().method_48802(this), amount)) method_6114(target);
	}

	/** Drops the stack as an item entity at eye height, added to the world. */
	public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
		if (stack == null || stack.method_7960()) return null;
		class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3D, method_23321(), stack.method_7972());
		stack.method_7939(0);
		method_37908().method_8649(item);
		return item;
	}

	public class_1656 method_31549() { return abilities; }
	public GameProfile method_7334() { return profile; }
	public class_1661 method_31548() { return inventory; }
	public class_1796 method_7357() { return itemCooldownManager; }
	public boolean method_7337() { return abilities.field_7477; }
	@Override public boolean method_7325() { return false; }

	public void method_7353(class_2561 message, boolean overlay) {
		messages.add(message);
		if (overlay) overlayMessages.add(message);
	}

	@Override
	public class_1799 method_5998(class_1268 hand) {
		return hand == class_1268.field_5808 ? inventory.method_7391() : inventory.field_7544.get(0);
	}

	/** Puts the stack in the hand (main hand: the selected hotbar slot). */
	public void method_6122(class_1268 hand, class_1799 stack) {
		if (hand == class_1268.field_5808) inventory.field_7547.set(inventory.field_7545, stack);
		else inventory.field_7544.set(0, stack);
	}

	/** A right click on an entity: the entity answers first; on PASS the held item gets useOnEntity. */
	public class_1269 method_7287(class_1297 entity, class_1268 hand) {
		class_1269 result = entity.method_5688(this, hand);
		if (result != class_1269.field_5811) return result;
		class_1799 stack = method_5998(hand);
		if (!stack.method_7960() && entity instanceof class_1309 living) return stack.method_7909().method_7847(stack, this, living, hand);
		return class_1269.field_5811;
	}

	@Override
	public void method_5773() {
		super.method_5773();
		itemCooldownManager.method_7903();
	}
}
