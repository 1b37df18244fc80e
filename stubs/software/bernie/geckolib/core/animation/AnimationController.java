// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationController.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    protected RawAnimation currentRawAnimation;

    /**
     * Ignores all arguments, which GeckoLib's controller stores, handler included.
     */
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
    }

    public void setAnimation(RawAnimation rawAnimation) { currentRawAnimation = rawAnimation; }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
