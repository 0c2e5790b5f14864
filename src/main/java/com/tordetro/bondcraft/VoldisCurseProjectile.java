/*
 * A thrown curse projectile that leaves particles on the client and is discarded on the server
 * after 100 ticks. When it hits a living entity, it deals damage equal to its owner's field_23721
 * attribute, may apply an effect, and knocks the target back. Entity hits discard it after
 * processing, and other collisions discard it in method_7488.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_3857;
import net.minecraft.class_3966;
import net.minecraft.class_5134;

public class VoldisCurseProjectile extends class_3857 {
    /**
     * Age limit in ticks, compared with field_6012 on the server.
     */
    private static final int MAX_LIFETIME = 100;

    public VoldisCurseProjectile(class_1299<? extends VoldisCurseProjectile> type, class_1937 level) {
        super(type, level);
        method_5875(true);
    }

    public VoldisCurseProjectile(class_1937 level, class_1309 owner) {
        super(ModEntities.VOLDIS_CURSE_PROJECTILE, owner, level);
        method_5875(true);
    }

    @Override
    protected class_1792 method_16942() {
        return class_1802.field_27063;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        method_5875(true);

        if (method_37908().field_9236) {
            // Alternates between two particle types on even and odd ticks.
            method_37908().method_8406(field_6012 % 2 == 0 ? class_2398.field_11214 : class_2398.field_11251,
                    method_23317(), method_23318(), method_23321(), 0.0D, 0.0D, 0.0D);
        }

        if (!method_37908().field_9236 && field_6012 >= MAX_LIFETIME) {
            method_31472();
        }
    }

    @Override
    protected void method_7454(class_3966 result) {
        if (method_37908().field_9236 || !(result.method_17782() instanceof class_1309)) {
            return;
        }

        class_1309 target = (class_1309) result.method_17782();
        class_1309 owner = method_24921() instanceof class_1309 ? (class_1309) method_24921() : null;
        // Nothing is dealt when there is no living owner or either owner check rejects the target;
        // the projectile is still discarded.
        if (owner == null || !owner.method_18395(target) || owner.method_5722(target)) {
            method_31472();
            return;
        }

        // Damage equals the owner's attribute value, so an owner at 6.0 deals 6.
        float damage = (float) owner.method_26825(class_5134.field_23721);
        if (target.method_5643(method_48923().method_48811(this, owner), damage)) {
            // Only after the damage call succeeds, a 30% roll applies a 100-tick, amplifier-0
            // effect. BondTypeSynergyHelper adjusts the effect before it is applied.
            if (field_5974.method_43057() < 0.30F) {
                target.method_37222(BondTypeSynergyHelper.adjustOutgoingEffect(owner, target,
                        new class_1293(class_1294.field_5911, 100, 0)), owner);
            }
            BondAttackKnockback.apply(owner, target, 0.30D, 0.0D);
        }

        method_31472();
    }

    @Override
    protected void method_7488(class_239 result) {
        super.method_7488(result);
        // On the server, collisions of any type other than field_1331 discard the projectile here.
        if (!method_37908().field_9236 && result.method_17783() != class_239.class_240.field_1331) {
            method_31472();
        }
    }
}
