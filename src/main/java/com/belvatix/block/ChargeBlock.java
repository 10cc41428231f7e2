/*
 * A placeable charge that, once lit by a fire-starting item or a redstone signal, sets LIT,
 * schedules a tick fuseTicks later and then detonates. A server player who lights it is recorded
 * in a per-level map, so the rock a mining charge breaks is credited to them, or to a fake player
 * otherwise. Detonation removes the block and explodes, harming blocks only when the TNT_EXPLODES
 * rule is on, and through breakRock instead of the blast for mining charges. It then finds
 * geophones in range by scanning chunk sections and runs one survey per geophone, with every
 * listener nearby receiving the report.
 */
package com.belvatix.block;

import com.belvatix.item.FireStarterItem;
import com.belvatix.item.ProspectorItem;
import com.belvatix.prospect.ProspectLog;
import com.belvatix.registry.ModTags;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.toolkit.PlayerBreaks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

import org.jspecify.annotations.Nullable;

/**
 * A placeable blast charge. It is lit by a fire starter or a redstone signal and
 * detonates after its fuse runs out. A mining charge breaks rock around it
 * instead of exploding blocks; any charge makes nearby geophones run a survey.
 */
public class ChargeBlock extends Block {

    /**
     * LIT doubles as the fuse flag. tick detonates only when it is true, and all three lighting
     * paths require it to be false, so a lit charge is never relit and its fuse is never
     * rescheduled.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /**
     * Range, in blocks, around a detonation in which geophones pick it up.
     */
    public static final int GEOPHONE_RANGE = 16;
    /**
     * Range, in blocks, around a geophone in which players get its report.
     */
    public static final int LISTENER_RANGE = GEOPHONE_RANGE * 3;
    /**
     * This is the explosion strength passed to Level.explode for both mining and normal charges.
     */
    public final float power;
    /**
     * When true, the explosion harms no blocks and breakRock clears the rock instead.
     */
    public final boolean mining;
    /**
     * This radius is handed to the survey of each geophone that hears this charge.
     */
    public final int surveyRadius;
    /**
     * This is the delay in ticks between lighting and the scheduled tick that detonates.
     */
    public final int fuseTicks;

    public ChargeBlock(BlockBehaviour.Properties properties, float power, boolean mining, int surveyRadius, int fuseTicks) {
        super(properties);
        this.power = power;
        this.mining = mining;
        this.surveyRadius = surveyRadius;
        this.fuseTicks = fuseTicks;
        // Charges are placed unlit. This setValue works only because createBlockStateDefinition
        // adds LIT to the state definition.
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Any item with the fire-starter light ability can light an unlit charge. On a lit charge,
        // or with another item, the use goes to the superclass.
        if (stack.canPerformAction(ItemAbilities.FIRESTARTER_LIGHT) && !state.getValue(LIT)) {
            if (level instanceof ServerLevel sl) {
                // A failed strike still consumes the use, but nothing is lit, no lighter is
                // recorded, no tinder is used and no durability is taken.
                if (!FireStarterItem.strike(stack, player, sl, pos, hand)) {
                    return InteractionResult.SUCCESS; // the strike failed to light it
                }
                light(sl, pos, state);
                // Only a ServerPlayer is recorded as the lighter. Without an entry, the rock is
                // later credited to a fake player.
                if (player instanceof ServerPlayer sp) {
                    lit(sl, pos, sp);
                }
                FireStarterItem.useTinder(stack, player, pos);
                // Flint and steel loses one durability from the hand it was used in. Every other
                // fire starter goes to FireStarterItem.spent instead.
                if (stack.is(Items.FLINT_AND_STEEL)) {
                    stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                            ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                } else {
                    FireStarterItem.spent(stack, player, hand, false);
                }
            }
            // SUCCESS is also returned on the client, so a fire starter on an unlit charge never
            // reaches the superclass.
            return InteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Item targets light the block through useItemOn; signals arrive here.
        if (!oldState.is(state.getBlock()) && level instanceof ServerLevel sl
                && !state.getValue(LIT) && level.hasNeighborSignal(pos)) {
            // This is reached only for a fresh placement, not for a LIT change of this same block,
            // while a neighbour supplies a redstone signal. Lighting this way records no lighter.
            light(sl, pos, state);
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, @Nullable Orientation orientation, boolean movedByPiston) {
        // Any neighbour update while powered lights an unlit charge. Since tick checks only LIT,
        // removing the signal afterwards does not stop the fuse.
        if (level instanceof ServerLevel sl && !state.getValue(LIT) && level.hasNeighborSignal(pos)) {
            light(sl, pos, state);
        }
    }

    /** Begin the fuse — shared by fire starters and a redstone signal. */
    public void light(ServerLevel level, BlockPos pos, BlockState state) {
        // Flag 3 notifies neighbours and sends the new state to clients.
        level.setBlock(pos, state.setValue(LIT, true), 3);
        // When this tick fires, tick calls detonate as long as the state is still lit.
        level.scheduleTick(pos, this, fuseTicks);
        // A null player means the priming sound is played to every nearby player.
        level.playSound(null, pos, SoundEvents.TNT_PRIMED, SoundSource.BLOCKS, 1.0F, 1.2F);
    }

    /**
     * Who lit each charge, per level, so the rock a mining charge breaks is
     * credited to that player.
     */
    private static final Map<ServerLevel, Map<BlockPos, UUID>> LIGHTERS =
            new WeakHashMap<>();
    /**
     * This is the radius of the ball breakRock clears, compared as a squared distance of at most
     * 9.
     */
    public static final int MINING_RADIUS = 3;

    /**
     * Records who lit the charge at pos, for detonate to look up. Once a level's map holds more
     * than 256 entries, every call first drops positions that are unloaded or no longer hold a
     * charge.
     */
    private static void lit(ServerLevel level, BlockPos pos, ServerPlayer player) {
        var lit = LIGHTERS.computeIfAbsent(level, l -> new HashMap<>());
        if (lit.size() > 256) {
            lit.keySet().removeIf(at -> !level.isLoaded(at)
                    || !(level.getBlockState(at).getBlock() instanceof ChargeBlock));
        }
        // An immutable copy is stored so the key cannot change if pos is a mutable position.
        // detonate later removes the entry with an equal pos.
        lit.put(pos.immutable(), player.getUUID());
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(LIT)) {
            detonate(level, pos);
        }
    }

    /**
     * The lighter entry is taken and cleared before anything else. The block is then removed
     * without drops, so the blast and the rock breaking start from an empty position.
     */
    public void detonate(ServerLevel level, BlockPos pos) {
        var lit = LIGHTERS.get(level);
        UUID lighter = lit == null ? null : lit.remove(pos);
        level.removeBlock(pos, false);
        // With TNT_EXPLODES off, both kinds still explode, but no block is harmed and breakRock is
        // not run.
        boolean harmsBlocks = level.getGameRules().get(GameRules.TNT_EXPLODES);
        if (mining) {
            // The blast itself harms no blocks...
            level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, power,
                    Level.ExplosionInteraction.NONE);
            // ...the rock is broken separately, credited to whoever lit it.
            if (harmsBlocks) {
                // The break credit goes to the recorded lighter if possible, otherwise to a fake
                // player.
                breakRock(level, pos, breaker(level, lighter));
            }
        } else {
            // A normal charge uses TNT interaction, so the blast itself destroys blocks, but only
            // while the rule allows it.
            level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, power,
                    harmsBlocks
                            ? Level.ExplosionInteraction.TNT
                            : Level.ExplosionInteraction.NONE);
        }
        // Shared across all geophones of this detonation.
        var heard = new HashMap<ChunkPos, ProspectorItem.ChunkFind>();
        // Every geophone found surveys around its own position, not around the blast, using this
        // charge's surveyRadius.
        for (BlockPos geophone : geophonesNear(level, pos)) {
            survey(level, geophone, surveyRadius, heard);
        }
    }

    /** Who the breaks are credited to: the player who lit the charge, or a fake player. */
    private static ServerPlayer breaker(ServerLevel level, @Nullable UUID lighter) {
        // The lighter counts only while online and in this same level. Otherwise, or with no
        // lighter recorded, NeoForge's fake player for this level takes the breaks.
        ServerPlayer player = lighter == null ? null : level.getServer().getPlayerList().getPlayer(lighter);
        return player != null && player.level() == level ? player
                : FakePlayerFactory.getMinecraft(level);
    }

    /**
     * Breaks a ball of pickaxe-mineable blocks around the centre, skipping
     * immune blocks, blocks with block entities and blocks the player may not break.
     */
    public static void breakRock(ServerLevel level, BlockPos centre, ServerPlayer player) {
        // The squared radius trims the 7 by 7 by 7 cube to a ball. An offset of (2, 2, 1) has a
        // squared distance of 9 and is broken, while (2, 2, 2) has 12 and is skipped.
        int radiusSq = MINING_RADIUS * MINING_RADIUS;
        for (BlockPos at : BlockPos.betweenClosed(centre.offset(-MINING_RADIUS, -MINING_RADIUS, -MINING_RADIUS),
                centre.offset(MINING_RADIUS, MINING_RADIUS, MINING_RADIUS))) {
            // Unloaded positions are skipped rather than being loaded.
            if (at.distSqr(centre) > radiusSq || !level.isLoaded(at)) {
                continue;
            }
            BlockState state = level.getBlockState(at);
            // Blocks that are not pickaxe-mineable, are tagged immune, hold a block entity, or
            // that PlayerBreaks refuses for this player stay in place.
            if (!state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                    || state.is(ModTags.MINING_CHARGE_IMMUNE)
                    || state.hasBlockEntity()
                    || !PlayerBreaks.mayBreak(level, at, player)) {
                continue;
            }
            // Passing true makes the destroyed block drop its items, and the break is attributed
            // to player.
            level.destroyBlock(at, true, player);
        }
    }

    /** Every geophone block within {@link #GEOPHONE_RANGE} — found via the loaded section palettes, not by walking every block. */
    public static List<BlockPos> geophonesNear(ServerLevel level, BlockPos pos) {
        List<BlockPos> found = new ArrayList<>();
        Block geophone = PowerRegistry.GEOPHONE.get();
        int minX = pos.getX() - GEOPHONE_RANGE;
        int maxX = pos.getX() + GEOPHONE_RANGE;
        int minZ = pos.getZ() - GEOPHONE_RANGE;
        int maxZ = pos.getZ() + GEOPHONE_RANGE;
        // Y is clamped to the level's build height, and X and Z span 33 blocks centred on pos. The
        // search is a box, not trimmed to a sphere.
        int minY = Math.max(pos.getY() - GEOPHONE_RANGE, level.getMinY());
        int maxY = Math.min(pos.getY() + GEOPHONE_RANGE, level.getMaxY());
        // Shifting right by 4 turns block coordinates into chunk coordinates, rounding down for
        // negatives too, so x = -1 lies in chunk -1.
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue; // unloaded chunks are not loaded to search them
                }
                for (int sy = minY >> 4; sy <= maxY >> 4; sy++) {
                    // Section Y becomes an index into the chunk's section array. Indices outside
                    // that array, which lie beyond the build height, are skipped.
                    int index = chunk.getSectionIndexFromSectionY(sy);
                    if (index < 0 || index >= chunk.getSectionsCount()) {
                        continue;
                    }
                    LevelChunkSection section = chunk.getSection(index);
                    // Empty section, or one holding no geophone anywhere — skip the scan.
                    if (section.hasOnlyAir() || !section.maybeHas(test -> test.is(geophone))) {
                        continue;
                    }
                    // The search box is intersected with this section's 16-block span, so each
                    // block is checked at most once. For pos.x = 20, chunk 0 scans x from 4 to 15
                    // and chunk 2 scans x from 32 to 36.
                    int x0 = Math.max(minX, cx << 4);
                    int x1 = Math.min(maxX, (cx << 4) + 15);
                    int z0 = Math.max(minZ, cz << 4);
                    int z1 = Math.min(maxZ, (cz << 4) + 15);
                    int y0 = Math.max(minY, sy << 4);
                    int y1 = Math.min(maxY, (sy << 4) + 15);
                    for (int y = y0; y <= y1; y++) {
                        for (int z = z0; z <= z1; z++) {
                            for (int x = x0; x <= x1; x++) {
                                // Masking with 15 gives the position inside the section, including
                                // for negative coordinates: x = -3 maps to 13.
                                if (section.getBlockState(x & 15, y & 15, z & 15).is(geophone)) {
                                    found.add(new BlockPos(x, y, z));
                                }
                            }
                        }
                    }
                }
            }
        }
        // The list is ordered by chunk, then section, then y, z and x. An empty list means no
        // survey runs.
        return found;
    }

    /**
     * A geophone heard a blast: runs a {@link ProspectorItem#survey} around it
     * and reports the result to every player within {@link #LISTENER_RANGE},
     * recording it in their prospect log.
     */
    public static ProspectorItem.Survey survey(ServerLevel level, BlockPos geophone, int radius) {
        // This overload passes no shared map, so each call surveys on its own.
        return survey(level, geophone, radius, null);
    }

    private static ProspectorItem.Survey survey(ServerLevel level, BlockPos geophone, int radius,
            @Nullable Map<ChunkPos, ProspectorItem.ChunkFind> heard) {
        // The survey runs whether or not any player is in range, and it is returned either way.
        ProspectorItem.Survey survey =
                ProspectorItem.survey(level, geophone, radius, false, heard);
        level.playSound(null, geophone, SoundEvents.NOTE_BLOCK_BASEDRUM.value(),
                SoundSource.BLOCKS, 1.0F, 0.5F);
        for (ServerPlayer receiver : level.players()) {
            // Squared distances are compared. LISTENER_RANGE is 48, so a player whose squared
            // distance from the geophone exceeds 2304 gets nothing.
            if (receiver.blockPosition().distSqr(geophone) > (double) (LISTENER_RANGE * LISTENER_RANGE)) {
                continue;
            }
            // Each listener in range first gets the announcement with the geophone's coordinates,
            // then the report lines. After that, the survey and a bedrock entry for its centre and
            // radius go into their prospect log.
            receiver.sendSystemMessage(Component.translatable("message.belvatix.geophone_heard",
                    geophone.getX(), geophone.getY(), geophone.getZ()));
            ProspectorItem.report(level, receiver, survey).forEach(receiver::sendSystemMessage);
            ProspectLog.recordSurvey(receiver, level, survey);
            ProspectLog.recordBedrock(receiver, level, survey.centre(), survey.radius());
        }
        return survey;
    }
}
