package com.belvatix.client.filing;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/**
 * Arm pose for filing: both arms come forward and turn inward, the file arm rocking with a
 * time-driven stroke.
 */
public final class FileScrapePose {

    /**
     * A pose constant added to HumanoidModel.ArmPose through the enum extension, with
     * FileScrapePose::pose as its transformer.
     */
    public static final EnumProxy<HumanoidModel.ArmPose> PARAMETERS = new EnumProxy<>(HumanoidModel.ArmPose.class,
            true,
            true,
            (IArmPoseTransformer) FileScrapePose::pose);

    public static HumanoidModel.ArmPose get() {
        return PARAMETERS.getValue();
    }

    /**
     * Raises both arms toward the work, following the head's pitch a little; the stroke moves
     * the file arm more than the tool arm.
     *
     * @param fileArm the arm holding the file or surface, opposite the tool
     */
    private static void pose(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm fileArm) {
        HumanoidArm toolArm = fileArm.getOpposite();
        ModelPart file = fileArm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        ModelPart tool = toolArm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        // Same 10-tick period as FileScrapeClient.stroke, read from the render state, so the arm
        // and the first-person file move together.
        float stroke = Mth.sin(state.ticksUsingItem * Mth.TWO_PI / 10F);
        // Pitch is clamped to plus or minus 0.6 rad, then scaled by 0.4. At most 0.24 is added, so
        // a head pitch of 1.0 gives 0.24.
        float look = Mth.clamp(model.head.xRot, -0.6F, 0.6F) * 0.4F;

        // The tool arm moves against the stroke with 0.04, the file arm with it at 0.1, so the
        // file does most of the moving.
        tool.xRot = -0.95F + look - stroke * 0.04F;
        tool.yRot = inward(toolArm) * 0.3F;
        // Roll is zeroed on both arms so no earlier roll survives into this pose.
        tool.zRot = 0F;

        file.xRot = -1.05F + look + stroke * 0.1F;
        file.yRot = inward(fileArm) * (0.55F + stroke * 0.22F);
        file.zRot = 0F;
    }

    /** Toward the centre line, whichever arm it is: the right hand pulls with a negative yaw. */
    private static float inward(HumanoidArm arm) {
        return arm == HumanoidArm.RIGHT ? -1F : 1F;
    }

    private FileScrapePose() {
    }
}
