// Stand-in for the host: a structure kind that picks where it starts and lays out its pieces.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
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
        /** "biomes": a biome tag ("#ns:path"), a biome id or a list of ids, from the biomes loaded before the structures. */
        private static final Codec<List<String>> NAMES = Codec.withAlternative(Codec.STRING.listOf(), Codec.STRING.xmap(List::of, List::getFirst));

        /**
         * Only the biomes field is read; the game's settings also carry spawn overrides, the
         * generation step and terrain adaptation.
         */
        public static final MapCodec<StructureSettings> CODEC = NAMES.comapFlatMap(StructureSettings::resolve, StructureSettings::names)
                .fieldOf("biomes").xmap(StructureSettings::new, StructureSettings::biomes);

        private static DataResult<HolderSet<Biome>> resolve(List<String> names) {
            Registry<Biome> registry = RegistryAccess.ALL.lookupOrThrow(Registries.BIOME);
            if (names.size() == 1 && names.getFirst().startsWith("#")) {
                Identifier tag = Identifier.tryParse(names.getFirst().substring(1));
                if (tag == null) return DataResult.error(() -> "Bad biome tag " + names.getFirst());
                return DataResult.success(registry.getOrThrow(TagKey.create(Registries.BIOME, tag)));
            }
            List<Holder<Biome>> listed = new ArrayList<>();
            for (String name : names) {
                Identifier id = Identifier.tryParse(name);
                Optional<Holder.Reference<Biome>> biome = id == null ? Optional.empty() : registry.get(id);
                if (biome.isEmpty()) return DataResult.error(() -> "Unknown biome " + name);
                listed.add(biome.get());
            }
            List<Holder<Biome>> biomes = List.copyOf(listed);
            return DataResult.success(() -> biomes);
        }

        private static List<String> names(HolderSet<Biome> biomes) {
            if (biomes.unwrapKey().isPresent()) return List.of("#" + biomes.unwrapKey().get().location());
            return biomes.stream().map(b -> b.unwrapKey().orElseThrow().identifier().toString()).toList();
        }
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeResolver biomeResolver,
                                    RandomState randomState, long seed, ChunkPos chunkPos,
                                    LevelHeightAccessor heightAccessor, WorldgenRandom random) {
        public GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeResolver biomeResolver,
                                 RandomState randomState, long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
            // The chunk's random is seeded from a hash of the seed and the packed chunk position,
            // not the game's large-feature seeding, so the numbers it draws differ from the
            // game's.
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

    /**
     * The point is returned as found, whereas the game also drops it when the biome at the start
     * position is not in biomes().
     */
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        return findGenerationPoint(context);
    }
}
