// Stand-in for the host: a structure kind that picks where it starts and lays out its pieces.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    public record StructureSettings(HolderSet<Biome> biomes) {
        public static final MapCodec<StructureSettings> CODEC = MapCodec.unit(new StructureSettings(List::of));
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeResolver biomeResolver,
                                    RandomState randomState, long seed, ChunkPos chunkPos,
                                    LevelHeightAccessor heightAccessor, WorldgenRandom random) {
        public GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeResolver biomeResolver,
                                 RandomState randomState, long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
            this(registryAccess, chunkGenerator, biomeResolver, randomState, seed, chunkPos, heightAccessor,
                    new WorldgenRandom(seed ^ chunkPos.pack() * 0x9E3779B97F4A7C15L));
        }
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }

    private final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(s -> ((Structure) s).settings);
    }

    public static <S extends Structure> MapCodec<S> simpleCodec(java.util.function.Function<StructureSettings, S> factory) {
        return StructureSettings.CODEC.xmap(factory, s -> ((Structure) s).settings);
    }

    public HolderSet<Biome> biomes() {
        return settings.biomes();
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        return findGenerationPoint(context);
    }
}
