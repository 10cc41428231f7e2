package com.belvatix.item;

import com.belvatix.energy.VoltageTier;
import com.belvatix.hazard.Hazards;
import com.belvatix.hazard.Radiation;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The survey counter. Held in a hand, it spends a trickle of charge for each
 * reading it shows on the overlay, and clicks in step with the last reading.
 */
public class GeigerCounterItem extends BatteryItem {
    /** Charge spent (and a reading taken) this often. */
    public static final int READ_TICKS = 10;

    public GeigerCounterItem(Item.Properties properties) {
        // Ten charge every 10 ticks is 1 per tick. A full 100,000 lasts 100,000 ticks, about 83
        // minutes at 20 ticks a second.
        super(properties, VoltageTier.LV, 100_000L);
    }

    /** Runs a held counter on the server each player tick. */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        // Only a counter in a hand reads; the first hand holding one wins.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);

            if (stack.getItem() instanceof GeigerCounterItem counter) {
                counter.tick(stack, level, player);

                return;
            }
        }
    }

    // The last reading taken per player: the tick it was taken and its value.
    private static final Map<Player, long[]> READINGS = new WeakHashMap<>();

    private void tick(ItemStack stack, ServerLevel level, Player player) {
        // Readings follow the player's own tick count, not the level's clock.
        if (player.tickCount % READ_TICKS == 0) {
            long energy = energy(stack);
            if (energy < 1) {
                // An empty counter drops its reading, so clicking stops at once.
                READINGS.remove(player);

                return;
            }

            // Never takes more than is left. With 7 left, charge goes to 0.
            setEnergy(stack, energy - Math.min(energy, (long) READ_TICKS));

            int reading = Radiation.reading(level, player);
            READINGS.put(player, new long[]{player.tickCount, reading});

            boolean safe = Hazards.protectedFrom(player);

            player.sendOverlayMessage(Component.translatable("message.belvatix.geiger_reading", reading,
                    safe ? Component.translatable("message.belvatix.geiger_protected").withStyle(ChatFormatting.GREEN)
                            : Component.translatable("message.belvatix.geiger_exposed").withStyle(ChatFormatting.RED)));
        }

        // Click from the last reading while it is fresh; a hotter reading clicks more often.
        long[] last = READINGS.get(player);
        // Readings come every 10 ticks, so a held, charged counter always has a fresh one.
        if (last == null || player.tickCount - last[0] >= READ_TICKS) {
            return;
        }
        // A reading from a later tick gives a negative gap, which passes the freshness test above.
        // This check is what rejects it.
        if (player.tickCount < last[0]) {
            // Stale entry from before a clock rewind.
            return;
        }

        int reading = (int) last[1];
        // The click chance is reading/20 per tick. A reading of 5 clicks about one tick in four;
        // 20 or more clicks every tick.
        if (reading > 0 && level.getRandom().nextInt(20) < reading) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.STONE_BUTTON_CLICK_ON, SoundSource.PLAYERS,
                    0.4F, 1.6F + level.getRandom().nextFloat() * 0.4F);
        }
    }
}
