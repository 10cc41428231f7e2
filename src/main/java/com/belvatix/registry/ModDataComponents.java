/*
 * Registers item data component types under the belvatix namespace, each pairing a persistent
 * codec that saves the value with the item stack and a stream codec that syncs it to clients. The
 * intRange persistent codecs enforce the range limits, so an out-of-range saved value fails to
 * decode. These limits are head wear and ferment age at zero or above, circuit configuration from
 * 1 to 24, and paint from 0 to 15; the VAR_INT network codecs carry the int as is. The bulk item
 * and storage setting components reuse their persistent codec over the network with registry
 * access. Silo fluid lists are capped at 16 entries when sent.
 */
package com.belvatix.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.qol.StorageModes;
import com.belvatix.storage.BulkItemStorage;
import com.belvatix.storage.SiloStorage;
import com.belvatix.tool.ToolHeads;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Data components carried on items. */
public final class ModDataComponents {
    /**
     * Only static registrations live here, so the class is never instantiated.
     */
    private ModDataComponents() {}

    /**
     * registerComponentType hands each lambda a DataComponentType builder; setting persistent and
     * networkSynchronized on it decides whether the value is saved with the stack and whether it
     * reaches clients.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "belvatix");

    /** Stored energy. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> STORED_ENERGY =
            COMPONENTS.registerComponentType("stored_energy", b -> b
                    .persistent(Codec.LONG)
                    .networkSynchronized(ByteBufCodecs.VAR_LONG));

    /** The head fitted on a tool. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ToolHeads.Fitted>>
            FITTED_HEAD = COMPONENTS.registerComponentType("fitted_head", b -> b
                    .persistent(ToolHeads.Fitted.CODEC)
                    .networkSynchronized(ToolHeads.Fitted.STREAM_CODEC));

    /** Accumulated head wear, never negative. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>>
            HEAD_WEAR = COMPONENTS.registerComponentType("head_wear", b -> b
                    .persistent(Codec.intRange(0, Integer.MAX_VALUE))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Bulk item storage contents. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BulkItemStorage.Contents>>
            BULK_ITEMS = COMPONENTS.registerComponentType("bulk_items", b -> b
                    .persistent(BulkItemStorage.Contents.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(
                            BulkItemStorage.Contents.CODEC)));

    /** Silo fluids: the held fluids, at most 16 over the network. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<java.util.List<SiloStorage.Held>>>
            SILO_FLUIDS = COMPONENTS.registerComponentType("silo_fluids", b -> b
                    .persistent(SiloStorage.Held.CODEC.listOf())
                    .networkSynchronized(SiloStorage.Held.STREAM_CODEC
                            .apply(ByteBufCodecs.list(16))));

    /** Storage settings, persisted. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<StorageModes.Saved>>
            STORAGE_SETTINGS = COMPONENTS.registerComponentType("storage_settings", b -> b
                    .persistent(StorageModes.Saved.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(
                            StorageModes.Saved.CODEC)));

    /** Silo voiding flag. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>>
            SILO_VOID = COMPONENTS.registerComponentType("silo_void", b -> b
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL));

    /** A fluid-store item's held fluid. */
    public static final DeferredHolder<DataComponentType<?>,
            DataComponentType<net.neoforged.neoforge.fluids.SimpleFluidContent>> FLUID_CONTENT =
            COMPONENTS.registerComponentType("fluid_content", b -> b
                    .persistent(net.neoforged.neoforge.fluids.SimpleFluidContent.CODEC)
                    .networkSynchronized(
                            net.neoforged.neoforge.fluids.SimpleFluidContent.STREAM_CODEC));

    /** Programmed circuit configuration, 1-24. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>>
            CIRCUIT_CONFIG = COMPONENTS.registerComponentType("circuit_config", b -> b
                    .persistent(Codec.intRange(1, 24))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** The research id an item holds. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>>
            RESEARCH = COMPONENTS.registerComponentType("research", b -> b
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** The owner a personal safe belongs to. */
    public record SafeOwner(java.util.UUID id, String name) {
        /**
         * Both fields use fieldOf, so a saved owner missing either its id or its name fails to
         * decode rather than defaulting.
         */
        public static final Codec<SafeOwner> CODEC = RecordCodecBuilder.create(i -> i.group(
                net.minecraft.core.UUIDUtil.CODEC.fieldOf("id").forGetter(SafeOwner::id),
                Codec.STRING.fieldOf("name").forGetter(SafeOwner::name)
        ).apply(i, SafeOwner::new));
        /**
         * Writes the UUID then the name as UTF-8 and reads them back in the same order; changing
         * the order on one side alone would misread every synced owner.
         */
        public static final StreamCodec<io.netty.buffer.ByteBuf, SafeOwner> STREAM_CODEC =
                StreamCodec.composite(
                        net.minecraft.core.UUIDUtil.STREAM_CODEC, SafeOwner::id,
                        ByteBufCodecs.STRING_UTF8, SafeOwner::name, SafeOwner::new);
    }

    /**
     * Registers the owner with the record's two codecs, so it is both saved with the item and
     * synced to clients.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SafeOwner>>
            SAFE_OWNER = COMPONENTS.registerComponentType("safe_owner", b -> b
                    .persistent(SafeOwner.CODEC)
                    .networkSynchronized(SafeOwner.STREAM_CODEC));

    /** A conduit's paint color, 0-15. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>>
            CONDUIT_PAINT = COMPONENTS.registerComponentType("conduit_paint", b -> b
                    .persistent(Codec.intRange(0, 15))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** A ferment's age, never negative. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>>
            FERMENT_AGE = COMPONENTS.registerComponentType("ferment_age", b -> b
                    .persistent(Codec.intRange(0, Integer.MAX_VALUE))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));
}
