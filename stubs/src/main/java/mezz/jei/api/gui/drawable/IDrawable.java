// Stand-in for the host: IDrawable, an icon the recipe viewer draws; here it keeps what it shows.
package mezz.jei.api.gui.drawable;

public record IDrawable(Object shown) {
}
