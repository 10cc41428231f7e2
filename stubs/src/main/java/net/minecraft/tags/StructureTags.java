// Stand-in for the host: the tags of structures the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    private StructureTags() {}

    public static final TagKey<Structure> VILLAGE = create("village");

    private static TagKey<Structure> create(String path) {
        return TagKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(path));
    }
}
