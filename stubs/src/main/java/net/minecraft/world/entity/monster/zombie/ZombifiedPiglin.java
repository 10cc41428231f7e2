// Stand-in for the host: a zombified piglin that can hold a grudge against a player.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public class ZombifiedPiglin extends LivingEntity implements Enemy {
    private @Nullable EntityReference<?> angerTarget;
    /**
     * Anger is only stored and saved. Nothing counts it down or acts on it, unlike the real
     * neutral mob.
     */
    private int angerTime;
    private @Nullable LivingEntity target;

    public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) {
        super(type, level);
    }

    public void setPersistentAngerTarget(@Nullable EntityReference<?> target) {
        this.angerTarget = target;
    }

    public void startPersistentAngerTimer() {
        angerTime = 400 + getRandom().nextInt(400);
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("AngerTime", angerTime);
        if (angerTarget != null) output.store("AngryAt", UUIDUtil.CODEC, angerTarget.getUUID());
    }
}
