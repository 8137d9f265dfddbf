/*
 * Keeps one shared, fixed set of operator and bracket strings and answers whether a string is
 * exactly one of them.
 */
package com.webengage.sdk.android.actions.rules.expression;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the keywords that computeRanges splits an expression at: the operators that readToken
 * returns by name.
 */
class KeywordRegistry {
    /**
     * Created when the class loads, and getInstance always returns this same object.
     */
    private static final KeywordRegistry instance=new KeywordRegistry();
    private final Set<String> keywords=new HashSet<>(Arrays.asList(
            "%", "(", ")", ",", "^", "[", "~", "]", "/",
            "&&", "&", "||", "|", "!=", "!",
            "<=", "<<", "<", ">=", ">>", ">",
            "*", "+", "->", "-", "==", "="));

    private KeywordRegistry(){
    }
    public static KeywordRegistry getInstance(){
        return instance;
    }
    /**
     * Only a whole string matches: "<=" is a keyword, but "<= " or "<=x" is not.
     */
    public boolean isKeyword(String token){
        return keywords.contains(token);
    }
}
