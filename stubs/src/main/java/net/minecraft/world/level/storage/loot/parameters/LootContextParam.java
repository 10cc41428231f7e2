// Stand-in for the host: a typed parameter a loot roll may be given.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {
}
