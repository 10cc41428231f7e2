// Stand-in for the host: EditBox, written from the mod's calls.
package net.minecraft.client.gui.components;

public class EditBox {
}
