package com.belvatix.toolkit;

import com.belvatix.item.ElectricHandToolItem;
import com.belvatix.item.ElectricToolItem;
import com.belvatix.tool.ToolHeads;
import com.belvatix.tool.ToolWear;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Tree felling: breaks a list of logs with one tool, spending the tool's energy or durability per log,
 * and stops before the tool would run out.
 */
public final class FellingPower {
    /** True only while a fell is in progress. */
    private static boolean felling;

    /**
     * Lets other handlers tell a fell's breaks from ordinary ones.
     */
    public static boolean active() {
        return felling;
    }

    /**
     * Fell {@code logs}, one at a time, while the tool can go on.
     * Returns how many came down.
     */
    public static int fell(ServerLevel level, List<BlockPos> logs, Player player, ItemStack tool) {
        int felled = 0;
        // Only the actual main-hand stack of a server player breaks through gameMode.destroyBlock.
        // Any other caller uses level.destroyBlock and pays the tool cost below.
        boolean byHand = player instanceof ServerPlayer && player.getMainHandItem() == tool;
        // Reset in the finally block, so a throwing break can't leave it stuck on.
        felling = true;
        try {
            for (BlockPos log : logs) {
                // Checked before every log, so the fell stops while the tool still has some left.
                if (!sawmillingExhaustion(tool)) break;
                if (byHand) {
                    ServerPlayer server = (ServerPlayer) player;
                    if (level.mayInteract(server, log) && server.mayBuild() && server.gameMode.destroyBlock(log)) {
                        felled++;
                        // Non-electric tools without a tool component are worn here.
                        if (!(tool.getItem() instanceof ElectricToolItem) && !tool.has(DataComponents.TOOL))
                            ToolWear.use(tool, player, EquipmentSlot.MAINHAND);
                    }
                } else if (level.destroyBlock(log, true, player)) {
                    felled++;
                    // Instabuild players pay no energy, wear or hunger.
                    if (!player.getAbilities().instabuild) {
                        if (tool.getItem() instanceof ElectricToolItem electric) {
                            electric.setEnergy(tool, electric.energy(tool) - electric.euPerBlock);
                            electric.wearHead(tool, level, player);
                        } else {
                            tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
                        }
                        // Hunger cost per log.
                        player.causeFoodExhaustion(0.005f);
                    }
                }
            }
        } finally {
            felling = false;
        }
        return felled;
    }

    /** Whether the tool has enough energy or durability left for another log. */
    private static boolean sawmillingExhaustion(ItemStack tool) {
        if (tool.isEmpty()) return false;
        if (tool.getItem() instanceof ElectricToolItem electric) {
            // Needs two logs' worth, which keeps one in reserve. With 50 EU per block, 100 are
            // needed.
            return electric.working(tool) && electric.energy(tool) >= 2 * (long) electric.euPerBlock;
        }
        // A hand tool with enough energy and a head passes. Otherwise it falls through to the
        // durability check.
        if (tool.getItem() instanceof ElectricHandToolItem hand
                && hand.energy(tool) >= hand.euPerUse && !ToolHeads.headless(tool)) {
            return true;
        }
        // Needs more than 2 durability left. At max 250, damage 247 passes and 248 stops. Items
        // that take no damage always pass.
        return !tool.isDamageableItem() || tool.getMaxDamage() - tool.getDamageValue() > 2;
    }

    private FellingPower() {}
}
