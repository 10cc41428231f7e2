// Stand-in for the host: experience dropped in the level.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class ExperienceOrb {
    private ExperienceOrb() {
    }

    public static void award(ServerLevel level, Vec3 pos, int amount) {
    }
}
