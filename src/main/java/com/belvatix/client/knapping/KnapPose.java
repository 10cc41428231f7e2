package com.belvatix.client.knapping;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/**
 * The two-handed knapping arm poses, added through NeoForge's {@link HumanoidModel.ArmPose}
 * enum extension.
 */
public final class KnapPose {

    /** Stone knapping: hammer arm raised and brought down onto the anvil arm. */
    public static final EnumProxy<HumanoidModel.ArmPose> PARAMETERS = new EnumProxy<>(
            HumanoidModel.ArmPose.class, true, true, (IArmPoseTransformer) KnapPose::pose);

    /** Clay shaping: both hands together in front, pressing inward. */
    public static final EnumProxy<HumanoidModel.ArmPose> SHAPE_PARAMETERS = new EnumProxy<>(
            HumanoidModel.ArmPose.class, true, true, (IArmPoseTransformer) KnapPose::shapePose);

    public static HumanoidModel.ArmPose get() {
        return PARAMETERS.getValue();
    }

    public static HumanoidModel.ArmPose shape() {
        return SHAPE_PARAMETERS.getValue();
    }

    private KnapPose() {}

    /** Sign that turns an arm's yaw toward the body's center. */
    private static float inward(HumanoidArm arm) {
        return arm == HumanoidArm.RIGHT ? -1 : 1;
    }

    /**
     * Lift of the current strike cycle, repeating every 5 ticks of item use: rises along a
     * sine from 0 to 1 over the first 70% of the cycle, then drops linearly back to 0.
     */
    public static float lift(float ticksUsing) {
        float phase = ticksUsing % 5.0f;
        // Java's % keeps the sign of the dividend, so a negative tick count would give a negative
        // phase; adding 5 brings it back into 0 to 5.
        if (phase < 0) phase += 5.0f;
        float t = phase / 5.0f;
        // Both halves meet at 1 when t is 0.7. For example, 7 ticks gives phase 2 and t 0.4, so
        // the lift is sin(0.4 / 0.7 * π/2), about 0.78. At t 0.85 the lift is 1 - 0.15 / 0.3 =
        // 0.5.
        return t < 0.7f ? Mth.sin(t / 0.7f * Mth.HALF_PI) : 1 - (t - 0.7f) / 0.3f;
    }

    private static void pose(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm hammerArm) {
        HumanoidArm anvilArm = hammerArm.getOpposite();
        ModelPart hammer = hammerArm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        ModelPart anvil = anvilArm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        float lift = lift(state.ticksUsingItem);
        // Both arms raised forward and turned inward; the hammer arm rises with the lift and the
        // anvil arm dips slightly at the moment of the strike. A little of the head pitch is
        // followed so the arms track where the player looks.
        float look = Mth.clamp(model.head.xRot, -0.6f, 0.6f) * 0.3f;
        // Lift is below 0.15 only near the ends of the cycle, which is around the strike. The
        // extra 0.05 lowers the anvil arm there.
        anvil.xRot = -0.85f + look + (lift < 0.15f ? 0.05f : 0);
        anvil.yRot = inward(anvilArm) * 0.45f;
        anvil.zRot = 0;
        // At full lift the hammer pitch reaches -1.6 plus the look offset.
        hammer.xRot = -1.05f + look - lift * 0.55f;
        hammer.yRot = inward(hammerArm) * 0.35f;
        hammer.zRot = 0;
    }

    private static void shapePose(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm mainArm) {
        // Press is the inverse of the lift. It is 1 at the start of the cycle and 0 at the top of
        // the rise.
        float press = 1 - lift(state.ticksUsingItem);
        // Both arms held in front, squeezing inward with the press; same head follow as stone
        // knapping.
        float look = Mth.clamp(model.head.xRot, -0.6f, 0.6f) * 0.3f;
        for (HumanoidArm arm : HumanoidArm.values()) {
            ModelPart part = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
            part.xRot = -0.95f + look;
            // The inward yaw ranges from 0.35 at no press to 0.53 at full press.
            part.yRot = inward(arm) * (0.35f + press * 0.18f);
            part.zRot = 0;
        }
    }
}
