package com.belvatix.food;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.TestHost;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** A hungry player drinks a bottle of apple juice: it feeds, gives speed and leaves the glass bottle; a full one leaves plain food uneaten. */
class FoodTest {
    @Test
    void appleJuiceFeedsSpeedsAndLeavesTheBottle() {
        Built.keepingInventory(() -> {
            var food = TestHost.player().getFoodData();
            food.addExhaustion(4.0F * 30);
            int hunger = food.getFoodLevel();
            // Right-clicking a plain stone block passes the click on to the held drink, which the player starts drinking.
            String out = run("setblock 1615 64 0 minecraft:stone", "give belvatix:apple_juice_bottle", "use 1615 64 0 up",
                    "tick step 40");
            assertTrue(TestHost.player().getMainHandItem().is(Items.GLASS_BOTTLE), out);
            assertEquals(hunger + 3, food.getFoodLevel());
            assertTrue(TestHost.player().hasEffect(MobEffects.SPEED), out);
            food.eat(new FoodProperties(20, 0, true));
        });
    }

    @Test
    void plainFoodWaitsForHunger() {
        Built.keepingInventory(() -> {
            TestHost.player().getFoodData().eat(new FoodProperties(20, 0, true));
            String out = run("setblock 8750 64 0 minecraft:stone", "give belvatix:bread_slice", "use 8750 64 0 up", "tick step 40");
            assertTrue(TestHost.player().getMainHandItem().is(FoodBlocks.FOODS.get(FoodKind.BREAD_SLICE).get()), out);
        });
    }
}
