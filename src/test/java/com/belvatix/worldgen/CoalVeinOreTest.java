/*
 * Scans chunks x 253 to 277 and z 1 to 97, in steps of 3, for one whose planned overworld vein is
 * coal. It then fills that chunk's columns with stone from 8 below to 8 above the vein centre's
 * height. Last, it places the vein grid feature at the chunk's middle and expects coal ore in that
 * stone.
 */
package com.belvatix.worldgen;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;

import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

/** A coal vein laid by the vein grid puts the game's coal ore into the stone. */
class CoalVeinOreTest {
    @Test
    void coalVeinPlacesCoalOre() {
        VeinGridFeature.Planned plan = null;
        for (int cx = 253; cx < 280 && plan == null; cx += 3) {
            for (int cz = 1; cz < 100 && plan == null; cz += 3) {
                VeinGridFeature.Planned p = VeinGridFeature.plan(TestHost.level(), TestHost.level().getSeed(),
                        TechMaterial.OreHost.OVERWORLD, new ChunkPos(cx, cz));
                if (p != null && p.vein() == OreVein.COAL) plan = p;
            }
        }
        assertNotNull(plan, "no coal vein chunk in x 4048..4479");
        // Clearing the low four bits rounds the centre down to its chunk's corner, which is the
        // origin that stone() and count() expect; x 4100 gives 4096, for example.
        int x = plan.centre().getX() & ~15, z = plan.centre().getZ() & ~15, y = plan.centre().getY();
        PlacedFeaturesTest.stone(x, z, y - 8, y + 8);
        String out = run("place feature belvatix:vein_grid_overworld " + (x + 8) + " 64 " + (z + 8));
        assertTrue(PlacedFeaturesTest.count(x, z, y - 8, y + 8, "minecraft:coal_ore"::equals) > 0, out + " centre " + plan.centre());
    }
}
