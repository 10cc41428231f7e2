// Stand-in for the host: a consume effect that gives status effects.
package net.minecraft.world.item.consume_effects;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record ApplyStatusEffectsConsumeEffect(List<MobEffectInstance> effects, float probability) implements ConsumeEffect {
    public ApplyStatusEffectsConsumeEffect(MobEffectInstance effect) {
        this(List.of(effect), 1.0F);
    }

    public ApplyStatusEffectsConsumeEffect(List<MobEffectInstance> effects) {
        this(effects, 1.0F);
    }

    /**
     * The probability is ignored here; the game first rolls it and applies nothing on a miss.
     */
    @Override
    public boolean apply(Level level, ItemStack stack, LivingEntity entity) {
        boolean applied = false;
        for (MobEffectInstance effect : effects) {
            if (entity.addEffect(new MobEffectInstance(effect.getEffect(), effect.getDuration(), effect.getAmplifier()))) applied = true;
        }
        return applied;
    }
}
