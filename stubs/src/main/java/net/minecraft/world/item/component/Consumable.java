// Stand-in for the host: how an item is eaten or drunk, and what that does.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.consume_effects.ConsumeEffect;

/**
 * Unlike the game's Consumable, this record and its builder carry no consume sound and no particle
 * flag.
 */
public record Consumable(float consumeSeconds, ItemUseAnimation animation, List<ConsumeEffect> onConsumeEffects) {
    public int consumeTicks() { return (int) (consumeSeconds * 20.0F); }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private float consumeSeconds = 1.6F;
        private ItemUseAnimation animation = ItemUseAnimation.EAT;
        private final List<ConsumeEffect> effects = new ArrayList<>();

        public Builder consumeSeconds(float seconds) { this.consumeSeconds = seconds; return this; }

        public Builder animation(ItemUseAnimation animation) { this.animation = animation; return this; }

        public Builder onConsume(ConsumeEffect effect) { effects.add(effect); return this; }

        public Consumable build() { return new Consumable(consumeSeconds, animation, List.copyOf(effects)); }
    }
}
