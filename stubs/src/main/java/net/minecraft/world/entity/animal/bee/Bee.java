// Stand-in for the host: a bee.
package net.minecraft.world.entity.animal.bee;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * No bee behaviour; a plain LivingEntity.
 */
public class Bee extends LivingEntity {
    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }
}
