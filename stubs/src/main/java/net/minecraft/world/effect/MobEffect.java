// Stand-in for the host: a status effect kind.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

/**
 * The display name is a translatable key made of effect.minecraft. and the given name.
 */
public class MobEffect {
    private final String name;
    private final boolean beneficial;

    public MobEffect(String name, boolean beneficial) {
        this.name = name;
        this.beneficial = beneficial;
    }

    public Component getDisplayName() {
        return Component.translatable("effect.minecraft." + name);
    }

    public boolean isBeneficial() {
        return beneficial;
    }
}
