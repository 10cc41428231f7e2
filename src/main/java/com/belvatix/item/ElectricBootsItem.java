package com.belvatix.item;

import com.belvatix.energy.VoltageTier;
import com.belvatix.item.gear.ToggleGearItem;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Electric boots: a toggleable jump assist and a fall-damage soak, both paid for from the
 * boots' charge.
 */
public class ElectricBootsItem extends ToggleGearItem {
    /** EU per point of fall damage soaked, and EU per assisted jump. */
    private static final int EU_PER_FALL_POINT = 64;
    private static final int JUMP_COST = 32;

    public ElectricBootsItem(Properties properties) {
        // Boots run at MV tier with a capacity of 400,000.
        super(properties, VoltageTier.MV, 400_000, "boots_jump", true);
    }

    private static ItemStack worn(LivingEntity entity) {
        ItemStack boots = entity.getItemBySlot(EquipmentSlot.FEET);
        return boots.getItem() instanceof ElectricBootsItem ? boots : ItemStack.EMPTY;
    }

    /** Soaks fall damage at 64 EU per point as far as the charge goes; the rest still lands. */
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!event.getSource().is(DamageTypeTags.IS_FALL))
            return;
        ItemStack boots = worn(event.getEntity());
        if (boots.isEmpty() || !(boots.getItem() instanceof ElectricBootsItem item))
            return;
        float incoming = event.getAmount();
        // Damage is soaked only as far as the charge covers at 64 EU per point.
        float affordable = Math.min(incoming, item.energy(boots) / EU_PER_FALL_POINT);
        if (affordable <= 0)
            return;
        // Cost rounds up to whole points. For example, 5.5 soaked points cost ceil(5.5) × 64 = 384
        // EU.
        item.setEnergy(boots, item.energy(boots) - (long) Math.ceil(affordable) * EU_PER_FALL_POINT);
        // When all the damage is covered the event is cancelled; otherwise only the remainder
        // lands.
        if (affordable >= incoming)
            event.setCanceled(true);
        else
            event.setAmount(incoming - affordable);
    }

    /** The jump assist: while on and not sneaking, each jump costs 32 EU and adds upward speed. */
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player player))
            return;
        ItemStack boots = worn(player);
        if (boots.isEmpty() || !(boots.getItem() instanceof ElectricBootsItem item))
            return;
        if (!item.on(boots) || player.isShiftKeyDown())
            return;
        if (item.energy(boots) < JUMP_COST)
            return;
        // Charge is spent only on the server, but the boost below is applied on both sides so
        // client motion matches.
        if (!player.level().isClientSide()) {
            item.setEnergy(boots, item.energy(boots) - JUMP_COST);
        }
        Vec3 velocity = player.getDeltaMovement();
        player.setDeltaMovement(velocity.x, velocity.y + 0.25, velocity.z);
    }
}
