/*
 * Ceramic mold item defined by its shape and whether it has been fired. Each Shape pairs an id and
 * a display name with a number (144 for ingot and plate, 72 for rod) and the material Form it maps
 * to.
 */
package com.belvatix.item;

import com.belvatix.material.Form;

import net.minecraft.world.item.Item;

/** Ceramic mold in one shape (ingot, plate or rod), raw or fired. */
public class CeramicMoldItem extends Item {
    public static final int POURS = 32;

    public enum Shape {
        INGOT("ingot", "Ingot", 144, Form.INGOT),
        PLATE("plate", "Plate", 144, Form.PLATE),
        ROD("rod", "Rod", 72, Form.ROD);

        public final String id;
        public final String displayName;
        public final int mb;
        public final Form form;

        Shape(String id, String displayName, int mb, Form form) {
            this.id = id;
            this.displayName = displayName;
            this.mb = mb;
            this.form = form;
        }
    }

    public final Shape shape;
    /**
     * Set once per item instance, so raw and fired molds of one shape are separate items.
     */
    public final boolean fired;

    public CeramicMoldItem(Properties properties, Shape shape, boolean fired) {
        super(properties);
        this.shape = shape;
        this.fired = fired;
    }
}
