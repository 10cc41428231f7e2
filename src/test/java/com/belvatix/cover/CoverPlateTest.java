/*
 * Writes a conveyor cover item definition, a plate model and a texture under the mod's own asset
 * folder. It then checks that the cover plate check reports nothing for conveyor_cover, and
 * deletes the files again afterwards.
 */
package com.belvatix.cover;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.belvatix.BelvaTix;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The cover plate check passes a cover whose item, plate model and texture use the mod's own ids. */
class CoverPlateTest {
    @Test
    void ownPlateModelIsNoProblem() throws Exception {
        // The asset root is resolved from where the mod's class was loaded, so the written files
        // sit where the plate check reads the mod's assets.
        Path root = Path.of(BelvaTix.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("assets/belvatix");
        List<Path> made = List.of(root.resolve("items/conveyor_cover.json"),
                root.resolve("models/item/conveyor_cover_plate.json"), root.resolve("textures/item/conveyor_cover.png"));
        // Each string is written to the path at the same index. The item definition points at the
        // plate model, and the model's front texture points at the conveyor cover texture.
        List<String> text = List.of(
                "{\"model\":{\"type\":\"minecraft:select\",\"cases\":[{\"when\": \"none\", \"model\": {\"type\": \"minecraft:model\", \"model\": \"belvatix:item/conveyor_cover_plate\"}}]}}",
                "{\"parent\":\"minecraft:block/cube\",\"textures\":{\"front\": \"belvatix:item/conveyor_cover\"}}", "png");
        try {
            for (int i = 0; i < made.size(); i++) {
                Files.createDirectories(made.get(i).getParent());
                Files.writeString(made.get(i), text.get(i));
            }
            // The check only fails on problems tagged with a conveyor_cover prefix; problems
            // reported for other covers are ignored.
            List<String> problems = CoverHosts.plateProblems();
            assertFalse(problems.stream().anyMatch(p -> p.startsWith("conveyor_cover:")), problems.toString());
        } finally {
            // The written files are removed even when the assertion fails, so later runs and tests
            // do not see them.
            for (Path p : made) Files.deleteIfExists(p);
        }
    }
}
