// Stand-in for GeckoLib's AnimationController: runs its state handler when processed and remembers the animation set.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoEntity> {
	private final String name;
	private final AnimationStateHandler<T> stateHandler;
	private RawAnimation currentAnimation;
	private double animationSpeed = 1.0;
	private int ticksSinceStart;
	private PlayState lastPlayState;

	public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
		this.name = name;
		this.stateHandler = stateHandler;
	}

	public String getName() { return name; }
	public RawAnimation getCurrentRawAnimation() { return currentAnimation; }

	public void setAnimationSpeed(double speed) {
		animationSpeed = speed;
	}

	/** Setting an animation equal to the current one keeps it running; a different one restarts. */
	public void setAnimation(RawAnimation animation) {
		if (animation == null || animation.getAnimationStages().isEmpty()) {
			currentAnimation = null;
		} else if (!animation.equals(currentAnimation)) {
			currentAnimation = animation;
			ticksSinceStart = 0;
		}
	}

	/** Runs the state handler once; a STOP result clears the animation. */
	public PlayState process(AnimationState<T> state) {
		state.withController(this);
		ticksSinceStart++;
		lastPlayState = stateHandler.handle(state);
		if (lastPlayState == PlayState.STOP) currentAnimation = null;
		return lastPlayState;
	}

	@FunctionalInterface
	public interface AnimationStateHandler<A extends GeoEntity> {
		PlayState handle(AnimationState<A> state);
	}
}
