package com.belvatix.client.guide;

import com.belvatix.material.Branding;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The i18n keys the guide's text uses. Centralised so the content
 * ({@link GuideContent}, via {@link GuideLore}), the client (which renders,
 * falling back to the authored English) and the assets (which translate) all
 * use one derivation of a key.
 *
 * Keys derive from the English text: a key that is not yet translated simply
 * renders the authored English.
 */
public final class GuideKeys {

    private GuideKeys() {
    }

    /**
     * Every key starts with this prefix. Slugs never contain a dot, so no title can produce one of
     * the dot-separated suffixes added below.
     */
    private static final String ROOT = "guide.belvatix.";

    /** Key for a chapter. */
    public static String chapter(GuideContent.Chapter chapter) {
        // Renaming a chapter changes its key, and existing translations stop matching. Two titles
        // that slug alike, such as "Fluids & Pipes" and "Fluids, Pipes", share one key.
        return ROOT + slug(chapter.title());
    }

    /** Key for a chapter's lore fragment. */
    public static String lore(GuideContent.Chapter chapter) {
        // A text page titled "Lore" in the same chapter would produce this same key.
        return chapter(chapter) + ".lore";
    }

    /** Key for a page's title. */
    public static String pageTitle(GuideContent.Chapter chapter, GuideContent.Page page) {
        return switch (page) {
            // Page keys nest under the chapter key. Page "Bellows" in "Hearth and Field" gives
            // guide.belvatix.hearth_and_field.bellows.
            case GuideContent.TextPage text -> chapter(chapter) + "." + slug(text.title());
            // Multiblock pages carry a ".structure" suffix.
            case GuideContent.MultiblockPage multi -> chapter(chapter) + "." + slug(multi.title()) + ".structure";
        };
    }

    /** Key for a page's text. */
    public static String pageText(GuideContent.Chapter chapter, GuideContent.Page page) {
        return pageTitle(chapter, page) + ".text";
    }

    /**
     * Resolve an authored string to the active language, falling back to the
     * authored English so the guide is always whole. The fallback path is
     * cleaned with {@link Branding#clean} too.
     */
    public static String localized(String key, String english) {
        net.minecraft.locale.Language language = net.minecraft.locale.Language.getInstance();
        // Only the fallback is cleaned. A translation is returned as it stands.
        return language.has(key) ? language.getOrDefault(key) : Branding.clean(english);
    }

    /**
     * Every guide string, keyed.
     */
    public static Map<String, String> all() {
        // Insertion order keeps the output in guide order: title, prologue, then each chapter
        // followed by its pages. A repeated key keeps its first position but takes the later
        // value.
        Map<String, String> map = new LinkedHashMap<>();
        map.put(TITLE, GuideLore.TITLE);
        map.put(PROLOGUE, GuideLore.PROLOGUE);
        for (GuideContent.Chapter chapter : GuideContent.chapters()) {
            map.put(chapter(chapter), chapter.title());
            map.put(lore(chapter), GuideLore.fragment(chapter.title()));
            for (GuideContent.Page page : chapter.pages()) {
                // With no default branch, these switches compile only while these two types cover
                // every Page. A new page type must be added here and in pageTitle.
                String title = switch (page) {
                    case GuideContent.TextPage text -> text.title();
                    case GuideContent.MultiblockPage multi -> multi.title();
                };
                String text = switch (page) {
                    case GuideContent.TextPage textPage -> textPage.text();
                    case GuideContent.MultiblockPage multi -> multi.text();
                };
                map.put(pageTitle(chapter, page), title);
                map.put(pageText(chapter, page), text);
            }
        }
        // Every value is cleaned (see Branding.clean).
        map.replaceAll((key, english) -> Branding.clean(english));
        return map;
    }

    /**
     * A key fragment from English: lowercase, runs of anything non-alphanumeric
     * collapse to one underscore. "The 'Last Light' Reactor" becomes
     * {@code the_last_light_reactor}, which keeps keys greppable against the
     * text they carry.
     */
    static String slug(String english) {
        // Locale.ROOT keeps lowercasing independent of the default locale. Non-ASCII letters also
        // become underscores. The last step trims the single underscore a collapsed run can leave
        // at either end.
        return english.toLowerCase(java.util.Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "_")
                .replaceAll("^_|_$", "");
    }

    /**
     * A chapter titled "Title" or "Prologue" would slug into the same key as these.
     */
    public static final String TITLE = ROOT + "title";

    public static final String PROLOGUE = ROOT + "prologue";
}
