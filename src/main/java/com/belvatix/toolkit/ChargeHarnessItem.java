package com.belvatix.toolkit;

import com.belvatix.energy.ItemCharging;
import com.belvatix.energy.VoltageTier;
import com.belvatix.item.gear.ToggleGearItem;
import com.belvatix.lib.integration.Wearables;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A worn charge harness.
 * <p>
 * Worn and switched on, it shares its charge with the player's other items every half second — hand first,
 * then worn gear — at up to {@code rate} EU per tick, skipping any item of a higher tier than its own.
 * Sharing drains the harness.
 */
public class ChargeHarnessItem extends ToggleGearItem {
    public static final long CHARGE_CAPACITY = 1_600_000L;

    public static final long CRYSTAL_CAPACITY = 25_600_000L;

    /** EU/t the mk1 spreads. */
    public static final int CHARGE_RATE = 128;

    /** EU/t the mk2 spreads. */
    public static final int CRYSTAL_RATE = 2_048;

    /** Ticks between shares: a half second. */
    public static final int INTERVAL = 10;

    /** EU/t this spreads. */
    public final int rate;

    public ChargeHarnessItem(Item.Properties properties, VoltageTier tier, long capacity, int rate) {
        super(properties, tier, capacity, "harness", true);
        this.rate = rate;
    }

    /** Every {@link #INTERVAL} ticks, a worn harness charges the player's other items. */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs on the server only, every 10th tick of each player's own tick count.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount % INTERVAL == 0) {
            share(player);
        }
    }

    /** Charge everything chargeable the player holds or wears from their worn harnesses: each share is
     * limited to the rate a half second can afford. Returns total EU given. */
    public static long share(Player player) {
        long given = 0;
        for (ItemStack worn : Wearables.worn(player)) {
            // Each switched-on harness shares on its own, with its own budget.
            if (worn.getItem() instanceof ChargeHarnessItem harness && harness.on(worn)) given += harness.share(player, worn);
        }
        return given;
    }

    private long share(Player player, ItemStack self) {
        // The budget is a half second's worth at rate, capped by the stored energy. For example,
        // mk1 gives 128 × 10 = 1,280 EU and mk2 gives 20,480 EU. The long cast keeps the product
        // from overflowing int.
        long budget = Math.min(energy(self), rate * (long) INTERVAL);
        if (budget <= 0) return 0;
        List<ItemStack> targets = new ArrayList<>();
        targets.add(player.getMainHandItem());
        targets.add(player.getOffhandItem());
        // Hands come before worn gear, so held items fill first when the budget runs short.
        targets.addAll(Wearables.worn(player));
        long given = 0;
        for (ItemStack target : targets) {
            if (budget <= 0) break;
            // Harnesses never charge themselves or each other.
            if (target.isEmpty() || target == self || target.getItem() instanceof ChargeHarnessItem) continue;
            if (!ItemCharging.chargeable(target)) continue;
            // Items of a higher tier than this harness are skipped.
            VoltageTier targetTier = ItemCharging.tier(target);
            // An item with no tier is charged.
            if (targetTier != null && targetTier.ordinal() > tier.ordinal()) continue;
            // Only what charge() reports as accepted leaves the budget and the harness.
            long put = ItemCharging.charge(target, budget);
            budget -= put;
            given += put;
        }
        // The harness is drained once, by the total given.
        if (given > 0) setEnergy(self, energy(self) - given);
        return given;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> builder,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, display, builder, flag);
        builder.accept(Component.translatable("tooltip.belvatix.charge_harness", rate, tier.label())
                .withStyle(ChatFormatting.GRAY));
    }
}
