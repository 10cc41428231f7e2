package com.belvatix.qol;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;

/**
 * <b>Foam + the sprayer + the mesh</b>. The sprayer places construction foam,
 * which hardens after {@link #HARDEN_TICKS} into hardened foam, or into
 * reinforced concrete where it was sprayed into steel mesh.
 */
public final class ConstructionFoam {
    /**
     * Foam added to the sprayer per can.
     */
    public static final int FOAM_PER_CAN = 64;

    /**
     * A blast-fill pours at most this many cells per use.
     */
    public static final int FILL_MAX = 32;

    /**
     * Blast-fill reach, as Manhattan distance from the starting cell.
     */
    public static final int FILL_RADIUS = 3;

    /**
     * Ticks a foam block waits before it hardens.
     */
    public static final int HARDEN_TICKS = 100;

    private ConstructionFoam() { }

    // ── the blocks ───────────────────────────────────────────────────────────

    /**
     * The freshly-sprayed block. The {@code mesh} property records whether it was
     * sprayed into steel mesh, which makes it cure to reinforced concrete.
     */
    public static class FoamBlock extends Block {
        /**
         * Set only by spray, from whether the cell held steel mesh before the foam went in.
         */
        public static final BooleanProperty MESH = BooleanProperty.create("mesh");

        public FoamBlock(Properties props) {
            super(props);
            registerDefaultState(stateDefinition.any().setValue(MESH, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
            b.add(MESH);
        }

        @Override
        protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean move) {
            super.onPlace(state, level, pos, old, move);
            // Schedule hardening only when foam is newly placed, not on a change of its own state.
            if (!level.isClientSide() && !old.is(this)) level.scheduleTick(pos, this, HARDEN_TICKS);
        }

        @Override
        protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // harden checks the block again, because the foam may have been broken or replaced
            // before the scheduled tick.
            harden(level, pos);
        }
    }

    /**
     * Cures one foam block into hardened foam, or reinforced concrete when it holds
     * mesh. Returns false if the block is no longer foam.
     */
    public static boolean harden(Level level, BlockPos pos) {
        BlockState foam = level.getBlockState(pos);
        // Returns false when the scheduled tick finds something other than foam, leaving that
        // block alone.
        if (!foam.is(QolBlocks.CONSTRUCTION_FOAM.get())) return false;
        Block cure = foam.getValue(FoamBlock.MESH)
                ? QolBlocks.REINFORCED_CONCRETE.get()
                : QolBlocks.HARDENED_FOAM.get();
        // Flag 3 sends block updates to neighbours and to clients.
        level.setBlock(pos, cure.defaultBlockState(), Block.UPDATE_ALL);
        return true;
    }

    // ── the sprayer ─────────────────────────────────────────────────────────

    /**
     * Foam sprayer. Stores its foam in a DataComponent, loaded from foam cans in the inventory.
     * Places a single block or flood-fills up to {@link #FILL_MAX} blocks, depending on its mode;
     * sneak-using it on a block toggles the mode.
     */
    public static class SprayerItem extends Item {
        public SprayerItem(Properties props) {
            super(props);
        }

        public static int foam(ItemStack stack) {
            return stack.getOrDefault(QolBlocks.FOAM.get(), 0);
        }

        public static boolean filling(ItemStack stack) {
            return stack.getOrDefault(QolBlocks.FOAM_FILL.get(), false);
        }

        /**
         * Loads one foam can from the inventory into the sprayer. A sprayer that still
         * holds foam is only topped up while sneaking, and never past four cans.
         *
         * @return whether a can was loaded
         */
        public static boolean load(Player player, ItemStack sprayer) {
            // An empty sprayer loads without sneaking, which lets useOn refill it automatically.
            // Topping up a partly filled sprayer needs sneaking.
            if (foam(sprayer) > 0 && !player.isSecondaryUseActive()) return false;
            // Caps stored foam at 256 (four cans). At 192 foam a load fills it to 256; at 200 foam
            // the load is refused because the total would reach 264.
            if (foam(sprayer) + FOAM_PER_CAN > 4 * FOAM_PER_CAN) return false;
            // Takes from the first foam can stack found and loads only one can per call. In
            // creative mode the can is not used up.
            for (ItemStack slot : player.getInventory()) {
                if (!slot.is(QolBlocks.FOAM_CAN.get())) continue;

                if (!player.getAbilities().instabuild) slot.shrink(1);
                sprayer.set(QolBlocks.FOAM.get(), foam(sprayer) + FOAM_PER_CAN);
                return true;
            }
            return false;
        }

        /**
         * Sneak-use in the air loads a can without spraying.
         */
        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // Without sneaking, air-use passes so other handlers can act.
            if (!player.isSecondaryUseActive()) return InteractionResult.PASS;
            if (!level.isClientSide()) {
                ItemStack sprayer = player.getItemInHand(hand);
                player.sendOverlayMessage(load(player, sprayer)
                                                  ? Component.translatable("message.belvatix.foam_loaded", foam(sprayer))
                                                  : Component.translatable("message.belvatix.foam_no_can").withStyle(ChatFormatting.RED));
            }
            return InteractionResult.SUCCESS;
        }

        @Override
        public InteractionResult useOn(UseOnContext ctx) {
            Player player = ctx.getPlayer();
            // Without a player there is no one to check permissions for or to send messages to, so
            // nothing is sprayed.
            if (player == null) return InteractionResult.PASS;

            Level level = ctx.getLevel();
            ItemStack sprayer = ctx.getItemInHand();
            // Sneak + click toggles the fill mode instead of spraying.
            if (player.isSecondaryUseActive()) {
                if (!level.isClientSide()) {
                    sprayer.set(QolBlocks.FOAM_FILL.get(), !filling(sprayer));
                    player.sendOverlayMessage(Component.translatable(filling(sprayer)
                                                                             ? "message.belvatix.foam_mode_fill"
                                                                             : "message.belvatix.foam_mode_single"));
                }
                return InteractionResult.SUCCESS;
            }

            // The client only reports success. All spraying and foam changes happen on the server.
            if (level.isClientSide()) return InteractionResult.SUCCESS;

            // Tries one can automatically when the sprayer is empty. Spraying only goes ahead if
            // that load worked.
            if (foam(sprayer) <= 0) load(player, sprayer);
            if (foam(sprayer) <= 0) {
                player.sendOverlayMessage(Component.translatable("message.belvatix.foam_no_can")
                                                  .withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }

            BlockPos clicked = ctx.getClickedPos();
            // Clicking mesh fills the mesh itself; otherwise fill next to the clicked face.
            BlockPos start = level.getBlockState(clicked).is(QolBlocks.STEEL_MESH.get())
                             ? clicked
                             : clicked.relative(ctx.getClickedFace());
            // placed can be 0 when every planned cell was refused or cancelled. In that case the
            // sound is skipped.
            int placed = spray(level, player, sprayer, start, ctx.getClickedFace());
            if (placed > 0) level.playSound(null,
                                            start,
                                            SoundEvents.FIRE_EXTINGUISH,
                                            SoundSource.PLAYERS,
                                            0.5F,
                                            1.4F);
            return InteractionResult.SUCCESS;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tip, TooltipFlag flag) {
            tip.accept(Component.translatable("tooltip.belvatix.foam_sprayer",
                                             foam(stack),
                                             Component.translatable(filling(stack)
                                                                            ? "message.belvatix.foam_mode_fill"
                                                                            : "message.belvatix.foam_mode_single"))
                               .withStyle(ChatFormatting.GRAY));
        }

        @Override
        public boolean isBarVisible(ItemStack stack) {
            return true;
        }

        @Override
        public int getBarWidth(ItemStack stack) {
            // Scaled to a single can, so the bar is full at 64 foam or more. 32 foam gives
            // round(6.5) = 7 of 13 pixels.
            return Math.round(13F * Math.min(1F, foam(stack) / (float) FOAM_PER_CAN));
        }

        @Override
        public int getBarColor(ItemStack stack) {
            return 0xE8D8A0;
        }
    }

    // ── the measure ──────────────────────────────────────────────────────────

    /**
     * Foam fills air, replaceable blocks and steel mesh, and nothing else.
     */
    public static boolean fillable(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.canBeReplaced() || state.is(QolBlocks.STEEL_MESH.get());
    }

    /**
     * The cells one spray covers from {@code start}, breadth-first so the cap
     * takes the nearest and the pour reads outward.
     */
    public static List<BlockPos> plan(Level level, BlockPos start, boolean fill, int budget) {
        List<BlockPos> out = new ArrayList<>();

        // A start cell that is not fillable gives an empty plan, so nothing is sprayed and no foam
        // is used.
        if (!fillable(level, start)) return out;

        ArrayDeque<BlockPos> frontier = new ArrayDeque<>(List.of(start));
        Set<BlockPos> seen = new HashSet<>(List.of(start));
        // The cap is the smaller of the foam held and FILL_MAX in fill mode, or 1 in single mode,
        // so the plan never needs more foam than the sprayer has.
        while (!frontier.isEmpty() && out.size() < Math.min(budget, fill ? FILL_MAX : 1)) {
            BlockPos pos = frontier.poll();
            out.add(pos);
            // Single mode uses only the start cell.
            if (!fill) break;
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                // A Manhattan radius of 3 covers 63 cells, so FILL_MAX usually ends the fill
                // first. Cells outside the radius are never marked seen. Cells inside it that are
                // not fillable are marked seen, so they are never checked again. The flood spreads
                // only through fillable cells.
                if (next.distManhattan(start) <= FILL_RADIUS
                    && seen.add(next) && fillable(level, next)) frontier.add(next);
            }
        }
        return out;
    }

    /**
     * Places foam on every planned cell the player may use, restoring cells whose
     * placement is cancelled, and drains the foam used unless in creative mode.
     *
     * @return Number of cells poured.
     */
    public static int spray(Level level, Player player, ItemStack sprayer, BlockPos start, Direction face) {
        int placed = 0;
        for (BlockPos pos : plan(level, start, SprayerItem.filling(sprayer), SprayerItem.foam(sprayer))) {
            // Refused cells are skipped without being counted, so they cost no foam.
            if (!level.mayInteract(player, pos) || !player.mayUseItemAt(pos, face, sprayer)) continue;
            // Read before the foam overwrites the cell, because afterwards the mesh is gone.
            boolean mesh = level.getBlockState(pos).is(QolBlocks.STEEL_MESH.get());
            // Snapshot first so a cancelled placement can be restored.
            BlockSnapshot before = BlockSnapshot.create(level.dimension(), level, pos);
            level.setBlock(pos,
                           QolBlocks.CONSTRUCTION_FOAM.get().defaultBlockState().setValue(FoamBlock.MESH, mesh),
                           Block.UPDATE_ALL);
            // onBlockPlace returns true when the placement was cancelled. The snapshot then puts
            // back whatever was there before, mesh included.
            if (EventHooks.onBlockPlace(player, before, face)) {
                before.restore(Block.UPDATE_ALL);
                continue;
            }
            placed++;
        }

        // Only poured cells are charged, and the total is clamped at zero. In creative mode no
        // foam is used.
        if (!player.getAbilities().instabuild) sprayer.set(QolBlocks.FOAM.get(), Math.max(0, SprayerItem.foam(sprayer) - placed));
        return placed;
    }
}
