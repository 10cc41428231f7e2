package com.belvatix.item;

import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Fire starters that light like flint and steel, with a chance to fail. Some
 * demand tinder from the inventory, some are used up, and refillable ones
 * take their charge back from a gas tank.
 */
public class FireStarterItem extends Item {
    public static final TagKey<Item> FIRE_STARTERS = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("belvatix", "fire_starters"));
    /** Items burnt up by starters that need tinder. */
    public static final TagKey<Item> TINDER = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("belvatix", "tinder"));

    /** Gas spent per use of charge. */
    public static final int FUEL_PER_USE = 10;

    public final float chance;
    public final boolean needsTinder;
    public final boolean usedUp;
    public final boolean refillable;

    public FireStarterItem(Item.Properties properties, float chance, boolean needsTinder, boolean usedUp,
            boolean refillable) {
        super(properties);

        this.chance = chance;
        this.needsTinder = needsTinder;
        this.usedUp = usedUp;
        this.refillable = refillable;
    }

    // Every fire starter performs flint and steel's actions.
    public boolean canPerformAction(ItemInstance stack, ItemAbility ability) {
        // The stack is ignored, so an empty lighter or a starter with no tinder still reports
        // flint and steel's abilities.
        return ItemAbilities.DEFAULT_FLINT_ACTIONS.contains(ability);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        // A strike needs a player for the inventory, messages and wear, so a use without one
        // passes.
        if (player == null) {
            return InteractionResult.PASS;
        }

        // A refillable lighter refuels from a gas tank on secondary use.
        if (refillable && player.isSecondaryUseActive()) {
            return refuel(context) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }

        if (level instanceof ServerLevel server) {
            ItemStack stack = context.getItemInHand();

            // A failed strike still counts as used; only a spark goes on to light.
            if (!strike(stack, player, server, context.getClickedPos(), context.getHand())) {
                return InteractionResult.SUCCESS;
            }

            // Flint and steel's own use acts on the held stack. A copy is taken first so useTinder
            // still sees the starter afterwards.
            ItemStack starter = stack.copy();
            InteractionResult lit = Items.FLINT_AND_STEEL.useOn(context);
            // Tinder and single-use starters are spent only when a fire was actually placed.
            if (lit.consumesAction()) {
                useTinder(starter, player, context.getClickedPos());
                spent(stack, player, context.getHand(), false);
            }
            return lit;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Checks charge and tinder and rolls for a spark; a miss costs a use. Returns
     * whether the strike may light. Other items always may.
     */
    public static boolean strike(ItemStack stack, Player player, ServerLevel level, BlockPos pos,
            InteractionHand hand) {
        if (!(stack.getItem() instanceof FireStarterItem starter)) {
            // Non-starter items skip charge, tinder and the roll entirely.
            return true;
        }
        // A refillable lighter counts as empty one point short of breaking. With max damage 64 it
        // is empty at 63, so use never breaks it.
        if (starter.refillable && stack.getDamageValue() >= stack.getMaxDamage() - 1) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.lighter_empty"));
            return false;
        }

        // A missing tinder is caught before the roll, so it costs no use.
        int tinder = starter.needsTinder ? tinderSlot(player) : -1;
        if (starter.needsTinder && tinder < 0) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.needs_tinder"));
            return false;
        }
        // nextFloat is in [0, 1). With a chance of 0.75, three strikes in four spark; 1.0 always
        // sparks and 0 never does.
        if (level.getRandom().nextFloat() >= starter.chance) {
            // Sparked nothing: the cost is a single use.
            level.playSound(null, pos, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 0.6F, 0.6F);
            level.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D,
                    4, 0.15D, 0.05D, 0.15D, 0.01D);

            player.sendOverlayMessage(Component.translatable("message.belvatix.no_spark"));
            // For a single-use starter, a miss uses up the item itself.
            spent(stack, player, hand, true);
            return false;
        }
        return true;
    }

    /** Flint and steel's advancement trigger, and one tinder burns. */
    public static void useTinder(ItemStack stack, Player player, BlockPos pos) {
        if (!(stack.getItem() instanceof FireStarterItem starter)) {
            return;
        }

        if (player instanceof ServerPlayer server) {
            // Fired with the copy taken before lighting.
            CriteriaTriggers.PLACED_BLOCK.trigger(server, pos, stack);
        }

        if (starter.needsTinder && !player.getAbilities().instabuild) {
            // The slot is looked up again at lighting time. If the tinder is gone by then, the
            // fire stays lit and nothing burns.
            int tinder = tinderSlot(player);
            if (tinder >= 0) {
                player.getInventory().getItem(tinder).shrink(1);
            }
        }
    }

    /** Single-use starters are consumed; a missed strike, or any other item, takes a point of damage. */
    public static void spent(ItemStack stack, Player player, InteractionHand hand, boolean missed) {
        if (player.getAbilities().instabuild) {
            return;
        }

        // A used-up starter that also has durability is not shrunk here. It takes damage only on a
        // miss.
        if (stack.getItem() instanceof FireStarterItem starter && starter.usedUp && !stack.isDamageableItem()) {
            stack.shrink(1);
        } else if (missed || !(stack.getItem() instanceof FireStarterItem)) {
            // Items that are not starters lose a point on every call, hit or miss.
            stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND
                    : EquipmentSlot.OFFHAND);
        }
    }

    /** Tinder anywhere in the inventory. */
    private static int tinderSlot(Player player) {
        // Returns the first tinder slot in container order, or -1 if none.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(TINDER)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Refill from whatever gas the target holds (LPG first, methane, then natural
     * gas): undamage the lighter one use per {@link #FUEL_PER_USE} units, drain it.
     */
    private boolean refuel(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        // Only reduce its damage (fuel) when needed, and only on the server.
        if (!stack.isDamaged() || context.getLevel().isClientSide()) {
            return stack.isDamaged();
        }

        ResourceHandler<FluidResource> tank = context.getLevel().getCapability(
                Capabilities.Fluid.BLOCK, context.getClickedPos(), context.getClickedFace());
        if (tank == null) {
            return false;
        }

        // Take as many whole uses as both the tank and the lighter's damage allow.
        for (FluidKind gas : new FluidKind[]{FluidKind.LPG, FluidKind.METHANE, FluidKind.NATURAL_GAS}) {
            Fluid fluid = ModFluids.get(gas);

            try (Transaction transaction = Transaction.openRoot()) {
                int available;
                // The nested transaction is never committed, so this extract is only a probe and
                // is rolled back.
                try (Transaction ask = Transaction.open(transaction)) {
                    available = tank.extract(FluidResource.of(fluid), stack.getDamageValue() * FUEL_PER_USE, ask);
                }
                // At damage 7 the probe asks for 70. A tank holding 45 gives 4 uses, so 40 is
                // drained and damage drops to 3.
                int uses = available / FUEL_PER_USE;
                if (uses <= 0) {
                    continue;
                }
                int taken = tank.extract(FluidResource.of(fluid), uses * FUEL_PER_USE, transaction);
                // A short real extract leaves the transaction uncommitted. It rolls back and the
                // next gas is tried.
                if (taken != uses * FUEL_PER_USE) {
                    continue;
                }
                transaction.commit();
                stack.setDamageValue(stack.getDamageValue() - uses);
                context.getLevel().playSound(null, context.getClickedPos(), SoundEvents.BUCKET_FILL,
                        SoundSource.PLAYERS, 0.5F, 1.4F);
                return true;
            }
        }
        if (context.getPlayer() != null) {
            context.getPlayer().sendOverlayMessage(Component.translatable("message.belvatix.lighter_no_gas"));
        }
        return false;
    }
}
