/*
 * Draws the curse projectile as a single textured square facing the camera, 1.25 blocks across and
 * tinted white. It then calls the base render with the restored pose.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class VoldisCurseProjectileRenderer extends class_897<VoldisCurseProjectile> {
    private static final class_2960 TEXTURE = new class_2960("bondcraft",
            "textures/entity/projectile/voldis_curse_projectile.png");
    /**
     * Half the side of the square, so the quad spans -0.625 to 0.625 on both axes.
     */
    private static final float VISUAL_RADIUS = 0.625F;

    public VoldisCurseProjectileRenderer(class_5617.class_5618 context) {
        super(context);
        field_4673 = 0.0F;
    }

    @Override
    public void method_3936(VoldisCurseProjectile projectile, float yaw, float partialTick, class_4587 stack,
            class_4597 buffers, int packedLight) {
        stack.method_22903();
        // Billboard the quad toward the camera
        stack.method_22907(field_4676.method_24197());
        // After the camera rotation, a further 180-degree turn about field_40716 sets the quad's
        // facing.
        stack.method_22907(class_7833.field_40716.rotationDegrees(180.0F));

        class_4587.class_4665 pose = stack.method_23760();
        class_4588 vertices = buffers.getBuffer(class_1921.method_42600(TEXTURE));
        // Corners run from bottom-left around the square, with v = 1 at the bottom so the texture
        // is upright.
        vertex(vertices, pose, -VISUAL_RADIUS, -VISUAL_RADIUS, 0.0F, 1.0F);
        vertex(vertices, pose, VISUAL_RADIUS, -VISUAL_RADIUS, 1.0F, 1.0F);
        vertex(vertices, pose, VISUAL_RADIUS, VISUAL_RADIUS, 1.0F, 0.0F);
        vertex(vertices, pose, -VISUAL_RADIUS, VISUAL_RADIUS, 0.0F, 0.0F);

        // The pose is restored before super, so the base renderer sees the stack as it was passed
        // in.
        stack.method_22909();
        super.method_3936(projectile, yaw, partialTick, stack, buffers, packedLight);
    }

    private static void vertex(class_4588 vertices, class_4587.class_4665 pose, float x, float y, float u, float v) {
        Matrix4f position = pose.method_23761();
        Matrix3f normal = pose.method_23762();
        // Each vertex uses opaque white, the default overlay, a fixed packed light instead of
        // packedLight, and an upward normal. The sprite's brightness therefore does not follow
        // world lighting.
        vertices.method_22918(position, x, y, 0.0F)
                .method_1336(255, 255, 255, 255)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_22916(0xF000F0)
                .method_23763(normal, 0.0F, 1.0F, 0.0F)
                .method_1344();
    }

    @Override
    public class_2960 method_3931(VoldisCurseProjectile projectile) {
        return TEXTURE;
    }
}
