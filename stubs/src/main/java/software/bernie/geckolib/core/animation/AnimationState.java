// Stand-in for GeckoLib's AnimationState: what a controller's state handler sees.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Keeps only isMoving; GeckoLib also keeps the animatable, limb swing and partial tick.
 */
public class AnimationState<T extends GeoEntity> {
	private final boolean isMoving;
	private AnimationController<T> controller;

	public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
		this.isMoving = isMoving;
	}

	public boolean isMoving() { return isMoving; }

	public AnimationState<T> withController(AnimationController<T> controller) {
		this.controller = controller;
		return this;
	}

	public PlayState setAndContinue(RawAnimation animation) {
		controller.setAnimation(animation);
		return PlayState.CONTINUE;
	}

	public void setControllerSpeed(float speed) {
		controller.setAnimationSpeed(speed);
	}
}
