// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationState.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationState<T extends GeoAnimatable> {
    private final boolean isMoving;
    private AnimationController<T> controller;

    public AnimationState(T animatable, boolean isMoving) {
        this.isMoving = isMoving;
    }

    public boolean isMoving() { return isMoving; }

    public AnimationController<T> getController() { return controller; }

    /**
     * Controller is never set here, so this throws; GeckoLib assigns one.
     */
    public PlayState setAndContinue(RawAnimation animation) {
        getController().setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
