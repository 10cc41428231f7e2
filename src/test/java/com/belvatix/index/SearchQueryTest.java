/*
 * Tests that SearchQuery.parse splits a query into alternatives of terms, and that matches checks
 * them against a Fields lookup. entry builds that lookup from strings that each join a kind
 * character to the text.
 */
package com.belvatix.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class SearchQueryTest {
    private static SearchQuery.Fields entry(String... words) {
        Set<String> all = Set.of(words);
        return (kind, text) -> all.contains(kind + text);
    }

    @Test
    void alternativesNegationAndPrefixes() {
        // "|" separates alternatives, "-" negates the term after it, "@" sets its kind and quotes
        // keep "steel plate" as one term.
        var q = SearchQuery.parse("iron -@minecraft | \"steel plate\"");
        assertEquals(List.of(
                List.of(new SearchQuery.Term(' ', "iron", false), new SearchQuery.Term('@', "minecraft", true)),
                List.of(new SearchQuery.Term(' ', "steel plate", false))), q.alternatives());
        // Passes the first alternative: it has iron and lacks @minecraft.
        assertTrue(q.matches(entry(" iron", "@belvatix")));
        // Fails the first alternative because of @minecraft and has no "steel plate", so nothing
        // matches.
        assertFalse(q.matches(entry(" iron", "@minecraft")));
        // Only the second alternative is needed here.
        assertTrue(q.matches(entry(" steel plate", "@minecraft")));
    }

    @Test
    void togglesStandAloneAndEmptyQueryMatchesAll() {
        // A bare "^" becomes a term with empty text; the trailing "@" yields no term at all.
        var q = SearchQuery.parse("^iron @");
        assertEquals(List.of(List.of(new SearchQuery.Term('^', "", false), new SearchQuery.Term(' ', "iron", false))),
                q.alternatives());
        // Only separators make an empty query, which matches even an entry with no words.
        assertTrue(SearchQuery.parse(" || ").matches(entry()));
    }
}
