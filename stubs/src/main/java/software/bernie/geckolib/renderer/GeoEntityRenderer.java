// Stand-in for GeckoLib's GeoEntityRenderer: keeps its model; render processes the entity's controllers and draws nothing.
package software.bernie.geckolib.renderer;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends class_1297 & GeoEntity> extends class_897<T> {
	protected final GeoModel<T> model;

	public GeoEntityRenderer(class_5617.class_5618 context, GeoModel<T> model) {
		super(context);
		this.model = model;
	}

	public GeoModel<T> getGeoModel() {
		return model;
	}

	@Override
	public class_2960 method_3931(T entity) {
		return model.getTextureResource(entity);
	}

	@Override
	public void method_3936(T entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
		poseStack.method_22903();
		float limbSwingAmount = (float) Math.hypot(entity.method_23317() - entity.field_6014, entity.method_23321() - entity.field_5969);
		boolean moving = limbSwingAmount > 0.015F;
		AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(entity.method_5628());
		for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
			controller.process(new AnimationState<>(entity, entity.field_6012 + partialTick, limbSwingAmount, partialTick, moving));
		}
		poseStack.method_22909();
		super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
	}
}
