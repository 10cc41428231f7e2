// Stand-in for the host: the jigsaw structure kind (minecraft:jigsaw) of the vanilla villages, reduced to its biomes.
package net.minecraft.world.level.levelgen.structure.structures;

import com.mojang.serialization.MapCodec;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/** The stand-in has no template pools, so a jigsaw structure finds no place and lays nothing out. */
public class JigsawStructure extends Structure {
    public static final MapCodec<JigsawStructure> CODEC = simpleCodec(JigsawStructure::new);
    private static final StructureType<JigsawStructure> TYPE = () -> CODEC;

    static {
        BuiltInRegistries.STRUCTURE_TYPE.register(Identifier.withDefaultNamespace("jigsaw"), TYPE);
    }

    public JigsawStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }
}
