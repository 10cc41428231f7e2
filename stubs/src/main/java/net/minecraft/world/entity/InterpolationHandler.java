// Stand-in for the host: smooths an entity's client position towards the last one received.
package net.minecraft.world.entity;

public class InterpolationHandler {
    private final Entity entity;
    private final int steps;

    public InterpolationHandler(Entity entity, int steps) {
        this.entity = entity;
        this.steps = steps;
    }

    public void interpolate() {
    }
}
