/*
 * Links server-side gathering of lines to Jade's client tooltip, with both sides under one id.
 * Jade calls MachineData on the server for block entities. It asks LookAt for lines about the
 * looked-at position and stores them in the block data under KEY, using the LINES codec, but only
 * when there are any. On the client, MachineTooltip reads the same key and decodes it with the
 * same codec into the tooltip. KEY and LINES are shared constants, so the two sides agree only
 * while both use them.
 */
package com.belvatix.compat.jade;

import com.belvatix.lib.integration.LookAt;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade plugin: the server gathers the lines from {@link LookAt} into the block
 * data, and the client adds them to Jade's tooltip.
 */
@WailaPlugin("belvatix")
public class TechyJadePlugin implements IWailaPlugin {

    /**
     * Both providers return this id from getUid, so the server data and the client component are
     * paired under one id.
     */
    static final Identifier UID = Identifier.fromNamespaceAndPath("belvatix", "machine_info");
    /**
     * The client looks the lines up under this same tag name, so renaming it on one side only
     * leaves the tooltip empty.
     */
    private static final String KEY = "belvatix_info";

    /**
     * Lifts the single-component stream codec to a list codec, so a whole list is written and read
     * in one step on both sides.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<Component>> LINES =
            ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list());

    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(MachineData.INSTANCE, BlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // The tooltip is registered for every Block, and blocks with no server data simply have no
        // KEY tag and return early.
        registration.registerBlockComponent(MachineTooltip.INSTANCE, Block.class);
    }

    /** Server side: gather the shared lines into the block data. */
    enum MachineData implements IServerDataProvider<BlockAccessor> {
        INSTANCE;

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            // The lines are built on the server from the level, the looked-at position and the
            // looking player.
            List<Component> lines = LookAt.gather(accessor.getLevel(), accessor.getPosition(), accessor.getPlayer());
            // An empty list writes nothing, so the client finds no tag and adds no lines.
            if (!lines.isEmpty()) {
                data.put(KEY, accessor.encodeAsNbt(LINES, lines));
            }
        }

        @Override
        public boolean shouldRequestData(BlockAccessor accessor) {
            // Data is asked for on every block this provider is registered for; whether there is
            // anything to show is left to LookAt.
            return true;
        }

        @Override
        public Identifier getUid() {
            return UID;
        }
    }

    /** Client side: add the gathered lines to Jade's tooltip. */
    enum MachineTooltip implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            Tag tag = accessor.getServerData().get(KEY);
            if (tag == null) {
                return;
            }
            // A tag that fails to decode gives an empty Optional, and the tooltip is left
            // unchanged.
            accessor.decodeFromNbt(LINES, tag).ifPresent(tooltip::addAll);
        }

        @Override
        public Identifier getUid() {
            return UID;
        }
    }
}
