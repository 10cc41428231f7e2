// Stand-in for the host: ApplyStatusEffectsConsumeEffect, written from the mod's calls.
package net.minecraft.world.item.consume_effects;

public class ApplyStatusEffectsConsumeEffect {
}
