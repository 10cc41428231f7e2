package com.belvatix.client.filing;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belvatix.item.TechToolItem;
import com.belvatix.nature.NatureBlocks;
import com.belvatix.registry.ModItems;
import com.belvatix.tool.FileSharpening;
import com.belvatix.tool.ToolKind;
import com.belvatix.toolkit.ToolkitItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Files play the scraping pose: the tool goes in the main hand, the file is held in, and
 * scraped along, the off hand.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class FileScrapeClient {

    /**
     * While filing from the off hand: the third-person arm pose, and the first-person
     * transform of the file in the off arm.
     */
    private static final IClientItemExtensions FILE = new IClientItemExtensions() {
        @Override
        public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
            // Only the off hand takes the filing pose, and only while filing. Null leaves the
            // normal arm pose in place, including for a file held in the main hand.
            return hand == InteractionHand.OFF_HAND && FileScrapeClient.filing(entity) ? FileScrapePose.get() : null;
        }

        @Override
        public boolean applyForgeHandTransform(PoseStack pose, PlayerRenderState playerState, HumanoidArm arm, ItemStack stack,
                float partialTick, float equipProcess, float swingProcess) {
            LocalPlayer player = Minecraft.getInstance().player;
            // Returning false keeps the normal first-person transform. Only the off arm of the
            // local player is moved here, and only while that player files.
            if (player == null || !FileScrapeClient.filing(player) || arm != player.getMainArm().getOpposite()) {
                return false;
            }
            // Mirrors every sideways offset and rotation, so a left-handed player gets the pose
            // reflected.
            float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
            float stroke = FileScrapeClient.stroke(player, partialTick);
            // Same base offset as the main-hand grip in renderMainHand. The item sinks by 0.6 as
            // equipProcess goes from 0 to 1.
            pose.translate(side * 0.56F, -0.52F + -0.6F * equipProcess, -0.72F);
            pose.translate(-side * (0.26F + stroke * 0.06F), 0.1F + stroke * 0.02F, -0.02F - stroke * 0.06F);
            // Angle the file across toward the main hand, rocking with the stroke.
            pose.rotateDegrees(Axis.YP, side * -30F);
            pose.rotateDegrees(Axis.ZP, side * (25F + stroke * 8F));
            pose.rotateDegrees(Axis.XP, -10F);
            return true;
        }
    };

    static boolean filing(LivingEntity entity) {
        return entity.isUsingItem() && entity.getUsedItemHand() == InteractionHand.OFF_HAND
                && FileSharpening.isFile(entity.getUseItem());
    }

    private static float stroke(LivingEntity entity, float partialTick) {
        // One full stroke every 10 ticks, in the range -1 to 1; at 2.5 ticks the value is
        // sin(pi/2) = 1. FileScrapePose uses the same period, which keeps first and third person
        // in step.
        return Mth.sin(entity.getTicksUsingItem(partialTick) * Mth.TWO_PI / 10F);
    }

    @SubscribeEvent
    static void registerExtensions(RegisterClientExtensionsEvent event) {
        // Registers every file tier, plus the pocket toolkit and rock file, so that each of them
        // gets the pose.
        for (DeferredItem<TechToolItem> file : ModItems.TOOLS.get(ToolKind.FILE).values()) {
            event.registerItem(FILE, file.get());
        }
        event.registerItem(FILE, ToolkitItems.POCKET_TOOLKIT.get());
        event.registerItem(FILE, NatureBlocks.ROCK_FILE.get());
    }

    /**
     * While filing, draws the main-hand item in the tool grip in place of the normal
     * first-person main hand.
     */
    @SubscribeEvent
    static void renderMainHand(RenderHandEvent event) {
        // Only a non-empty main hand is replaced; an empty main hand keeps the normal rendering.
        if (event.getHand() != InteractionHand.MAIN_HAND || event.getItemStack().isEmpty()) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !filing(player)) {
            return;
        }
        // Cancelling stops the normal main hand from also being drawn under this one.
        event.setCanceled(true);

        HumanoidArm arm = player.getMainArm();
        float side = arm == HumanoidArm.RIGHT ? 1F : -1F;
        float stroke = stroke(player, event.getPartialTick());
        PoseStack pose = event.getPoseStack();
        // Push and pop keep these transforms from leaking into whatever is rendered after the
        // hand.
        pose.pushPose();
        pose.translate(side * 0.56F, -0.52F + event.getEquipProgress() * -0.6F, -0.72F);
        // Pull the tool toward the body, and drop it back as the file scrapes.
        pose.translate(-side * 0.1F, 0.04F - stroke * 0.012F, 0F);
        pose.rotateDegrees(Axis.YP, side * 12F);
        // Tilt the tool, rocking against the stroke.
        pose.rotateDegrees(Axis.ZP, side * (4F - stroke * 3F));
        event.getPlayerState().firstPersonHandsAndItems.mainHandRenderState
                .submit(pose, event.getSubmitNodeCollector(), event.getPackedLight(), OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }

    private FileScrapeClient() {
    }
}
