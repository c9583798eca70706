/*
 * Holds a single suggested search word, exposed read-only through getWord.
 */
package com.ximalaya.ting.kid.domain.model.search;

public class SearchSuggestion {

    private String word;

    public String getWord() {
        return word;
    }
}
