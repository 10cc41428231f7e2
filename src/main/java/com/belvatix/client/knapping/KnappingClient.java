package com.belvatix.client.knapping;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belvatix.knapping.KnapKind;
import com.belvatix.knapping.Knapping;
import com.belvatix.knapping.KnappingNet;
import com.belvatix.knapping.KnappingRecipe;
import com.belvatix.nature.NatureBlocks;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Client half of knapping: the cache of recipes received from the server, the menu bridge,
 * the armed-recipe sync, and the held-item arm poses and hand transforms.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class KnappingClient {

    private static RecipeMap recipes = RecipeMap.EMPTY;

    /** The armed recipe id last synced from the server, kept so it can be resolved again. */
    private static Optional<Identifier> syncedArmed = Optional.empty();

    public static RecipeMap recipes() {
        return recipes;
    }

    @SubscribeEvent
    static void onRecipesReceived(RecipesReceivedEvent event) {
        // The new map is stored first so that the resolve below looks up in it.
        recipes = event.getRecipeMap();
        // The armed recipe id may have arrived before the recipes: resolve it again now.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && syncedArmed.isPresent()) {
            // The last synced id is used, since a failed earlier lookup armed NONE.
            resolve(player, syncedArmed);
        }
    }

    /** Drop all cached recipes. */
    public static void forget() {
        recipes = RecipeMap.EMPTY;
    }

    @SubscribeEvent
    static void setup(FMLClientSetupEvent event) {
        // Knapping opens the pick screen through this bridge.
        Knapping.openMenu = KnappingScreen::open;
        // Armed syncs from the server are resolved against the cached recipe map.
        KnappingNet.ARMED.onClient(KnappingClient::armed);
    }

    private static void armed(KnappingNet.ArmedSync sync) {
        syncedArmed = sync.recipe();
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) resolve(player, sync.recipe());
    }

    /**
     * A missing id, an id not in the cache, or a recipe that is not a KnappingRecipe all arm NONE.
     * The client therefore never keeps a previous armed recipe after a failed lookup.
     */
    private static void resolve(LocalPlayer player, Optional<Identifier> id) {
        Knapping.Armed armed = Knapping.Armed.NONE;
        if (id.isPresent()) {
            RecipeHolder<?> holder = recipes.byKey(
                    ResourceKey.create(Registries.RECIPE, id.get()));
            if (holder != null && holder.value() instanceof KnappingRecipe cast) {
                armed = new Knapping.Armed(id.get(), cast);
            }
        }
        Knapping.arm(player, armed);
    }

    // -- Arm poses ------------------------------------------------------------------------

    static boolean knapping(LivingEntity entity) {
        return kindOf(entity) != null;
    }

    /**
     * The kind an entity is knapping, or {@code null}: it must be using its main-hand item,
     * and both hands must hold the same knapping kind.
     */
    static KnapKind kindOf(LivingEntity entity) {
        // Only main-hand use counts. Using the off-hand item never starts a knapping pose.
        if (!entity.isUsingItem() || entity.getUsedItemHand() != InteractionHand.MAIN_HAND) return null;
        KnapKind one = KnapKind.of(entity.getUseItem());
        // The null check stops two non-knapping items, where both kinds are null, from counting as
        // a match.
        return one != null && one == KnapKind.of(entity.getOffhandItem()) ? one : null;
    }

    /** Client extensions for the knapping items: the third-person arm poses and the
     * first-person hand transforms for both stone knapping and clay shaping. */
    private static final IClientItemExtensions ROCK = new IClientItemExtensions() {
        @Override
        public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
            // The two-handed pose is chosen only for the main hand. The off hand always gets null.
            if (hand != InteractionHand.MAIN_HAND) return null;
            KnapKind kind = kindOf(entity);
            return kind == null ? null : kind.style == KnapKind.Style.PRESS ? KnapPose.shape() : KnapPose.get();
        }

        @Override
        public boolean applyForgeHandTransform(PoseStack poseStack, PlayerRenderState playerState,
                                               HumanoidArm arm, ItemStack itemInHand, float partialTick,
                                               float equipProcess, float swingProcess) {
            LocalPlayer player = Minecraft.getInstance().player;
            // This follows the local player's use state, not the player being rendered.
            KnapKind kind = player == null ? null : kindOf(player);
            if (kind == null) {
                // Not knapping: leave the vanilla hand transform in place.
                return false;
            }
            // The sign is +1 for the right hand and -1 for the left. It mirrors every X offset and
            // rotation below.
            float sign = arm == HumanoidArm.RIGHT ? 1 : -1;
            // The partial tick is passed so the lift moves smoothly between ticks.
            float lift = KnapPose.lift(player.getTicksUsingItem(partialTick));
            // Motions mirror per hand so the pair reads as one gesture.
            poseStack.translate(sign * 0.56f, -0.52f + equipProcess * -0.6f, -0.72f);
            if (kind.style == KnapKind.Style.PRESS) {
                float press = 1 - lift;
                poseStack.translate(-sign * (0.22f + press * 0.08f), -0.02f, -0.04f);
                poseStack.rotateDegrees(Axis.YP, sign * press * 18);
                poseStack.rotateDegrees(Axis.ZP, -sign * (8 + press * 10));
            } else if (arm == player.getMainArm()) {
                // Hammer stone: moved toward the center, raised and tipped back with the lift.
                poseStack.translate(-sign * 0.2f, 0.04f + lift * 0.18f, -0.02f);
                poseStack.rotateDegrees(Axis.XP, -lift * 30);
                poseStack.rotateDegrees(Axis.ZP, sign * 12);
            } else {
                // Anvil stone: held toward the center, dipping slightly at the strike.
                poseStack.translate(-sign * 0.24f, -0.06f - (lift < 0.15f ? 0.02f : 0), 0);
                poseStack.rotateDegrees(Axis.ZP, -sign * 10);
            }
            // Fully transformed: the vanilla hand transform must not run as well.
            return true;
        }
    };

    @SubscribeEvent
    static void registerExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(ROCK, NatureBlocks.ROCK.get());
        event.registerItem(ROCK, Items.FLINT, Items.OBSIDIAN, Items.CLAY_BALL);
        // Every clay ball variant shares the same extensions.
        NatureBlocks.CLAY_BALLS.values().forEach(ball -> event.registerItem(ROCK, ball.get()));
    }

    private KnappingClient() {}
}
