/*
 * Checks ExpressionTokenizer in both modes: false gives trimmed single tokens with decoded string
 * literals, while true splits the raw text only at keywords and keeps spaces and escapes as
 * written.
 */
package com.webengage.sdk.android.actions.rules.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class ExpressionTokenizerTest {
    /**
     * Drains the tokenizer through hasNext and next, so each assertion compares the whole sequence
     * in order.
     */
    private static List<String> tokens(String expression, boolean shouldPrecompute){
        ExpressionTokenizer tokenizer=new ExpressionTokenizer(expression, shouldPrecompute);
        List<String> tokens=new ArrayList<>();
        while(tokenizer.hasNext()){
            tokens.add(tokenizer.next());
        }
        return tokens;
    }

    @Test
    void lexingModeReadsOneTokenPerNext(){
        assertEquals(Arrays.asList("age", ">=", "18", "&&", "name", "==", "\"Ann\""),
                tokens("  age >= 18 && name == \"Ann\" ", false));
    }

    @Test
    void lexingModeDecodesStringEscapes(){
        // The source escapes \n and \t become a newline and a tab, while \", \\, \' and the
        // unknown \x just lose their backslash.
        assertEquals(Arrays.asList("\"a\"b\\c\n\t'x\"", "+", "y"),
                tokens("\"a\\\"b\\\\c\\n\\t\\'\\x\" + y", false));
    }

    @Test
    void lexingModeReadsNumbersWithOneDecimalPointAndLeadingDot(){
        // 1.2.3 stops at its second dot, which leaves .3 as a new number, while x.y gives x, ., y.
        assertEquals(Arrays.asList(".5", "+", "1.2", ".3", "-", "x", ".", "y"),
                tokens(".5 + 1.2.3 - x.y", false));
    }

    @Test
    void bothModesPreferTwoCharacterOperators(){
        List<String> expected=Arrays.asList("a", "<=", "b", "<<", "c", "|", "d", "||", "e", "->", "f", "-", "g", "<");
        assertEquals(expected, tokens("a<=b<<c|d||e->f-g<", false));
        assertEquals(expected, tokens("a<=b<<c|d||e->f-g<", true));
    }

    @Test
    void bothModesKeepAnUnclosedStringToTheEnd(){
        assertEquals(Arrays.asList("a", "==", "\"b + c"), tokens("a == \"b + c", false));
        // An unclosed quote runs to the end of the input in both modes, so the + inside it is
        // never split off.
        assertEquals(Arrays.asList("\"b + c"), tokens("\"b + c", true));
    }

    @Test
    void precomputedModeSplitsAtKeywordsKeepingSpaces(){
        // Spaces around the whole input are dropped, but spaces beside keywords stay inside the
        // neighbouring tokens.
        assertEquals(Arrays.asList("a ", "<=", " 1.5 ", "&&", " b"), tokens(" a <= 1.5 && b ", true));
    }

    @Test
    void precomputedModeKeepsAnInputWithNoKeywordWhole(){
        assertEquals(Arrays.asList("first name"), tokens("first name", true));
    }

    @Test
    void precomputedModeNeverSplitsAStringLiteral(){
        assertEquals(Arrays.asList("a ", "==", " \"x \\\" == y\" ", "+", " b"),
                tokens("a == \"x \\\" == y\" + b", true));
    }

    @Test
    void precomputedModeClosesAStringAfterAnEscape(){
        assertEquals(Arrays.asList("\"a\\n\" ", "==", " \"b\""), tokens("\"a\\n\" == \"b\"", true));
        // Here the backslash is itself escaped, so the quote after it closes the string and == is
        // still split off.
        assertEquals(Arrays.asList("\"a\\\\\" ", "==", " b"), tokens("\"a\\\\\" == b", true));
    }
}
