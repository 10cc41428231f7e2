/*
 * Adds one index entry for the EUV Lithography Scanner controller, whose translated text is filled
 * with the count of EUV lithography recipes.
 */
package com.belvatix.chem;

import com.belvatix.index.IndexInfo;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.IndustrialKind;
import com.belvatix.registry.MachineMultiblocks;

import java.util.List;

import net.minecraft.network.chat.Component;

/** EUV Lithography Scanner: its index entry, with the number of its recipes. */
public final class EuvScannerInfo {

    public static void register() {
        // The lambda runs when the index builds its entries, so the controller item and the recipe
        // count are read then and not at registration.
        IndexInfo.register(recipes -> List.of(new IndexInfo.Entry(
                List.of(MachineMultiblocks.CONTROLLER_ITEMS.get(IndustrialKind.EUV_SCANNER).get()),
                List.of(Component.translatable("jei.belvatix.euv_lithography_scanner",
                        runs(recipes))))));
    }

    public static int runs(IndexInfo.Recipes recipes) {
        return recipes.apply(AdvancedProcess.EUV_LITHOGRAPHY).size();
    }

    private EuvScannerInfo() {
    }
}
