/*
 * Runs each command-line argument through ExpressionTokenizer twice, first with precompute off and
 * then on, and prints each token list on its own labelled line so the two can be compared.
 */
package com.webengage.sdk.android.actions.rules.expression;

/**
 * Prints each argument's tokens in lexing mode, then in precomputed mode, each in square brackets.
 */
public class ExpressionTokenizerExample {
    public static void main(String[] args){
        for(String expression : args){
            System.out.println("lex: "+bracketed(new ExpressionTokenizer(expression, false)));
            System.out.println("pre: "+bracketed(new ExpressionTokenizer(expression, true)));
        }
    }
    /**
     * Uses up the tokenizer; an input with no tokens prints only the label.
     */
    private static String bracketed(ExpressionTokenizer tokenizer){
        StringBuilder tokens=new StringBuilder();
        while(tokenizer.hasNext()){
            tokens.append('[').append(tokenizer.next()).append(']');
        }
        return tokens.toString();
    }
}
