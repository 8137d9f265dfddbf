/*
 * Splits a trimmed expression string into tokens and hands them out through the Iterator
 * interface, in one of two modes fixed at construction. In streaming mode each next() call runs
 * readToken, which reads from the shared position cursor and returns one identifier, number,
 * quoted string or operator, skipping spaces. In quoted strings the quotes are kept and escape
 * sequences become their characters. In precomputed mode the constructor runs computeRanges once,
 * which uses KeywordRegistry to cut the whole input into keyword pieces and the text between them,
 * stored as start/end offset pairs that next() walks. computeRanges also uses the position field
 * that readToken advances.
 */
package com.webengage.sdk.android.actions.rules.expression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ExpressionTokenizer implements Iterator<String> {
    private String input = null;
    /**
     * Index into ranges of the next start offset; next() advances it by two, so it stays even.
     */
    private int rangeIndex=0;
    private boolean precomputed = false;
    /**
     * Last character examined, written by both readToken and computeRanges.
     */
    private char currentChar='\0';
    private String lastToken="";
    /**
     * Flat list of [start, end) offset pairs into input, filled only by computeRanges; each start
     * equals the previous end, so the pairs together cover 0 to length.
     */
    private List<Integer> ranges;
    private int length=0;
    /**
     * Cursor for readToken; computeRanges also uses it as its scan index.
     */
    private int position=0;
    /**
     * Offset where the current computeRanges scan begins.
     */
    private int segmentStart=0;
    /**
     * Trimming means length and every offset refer to the trimmed text, and a null input throws
     * NullPointerException from trim(); ranges are built eagerly so hasNext and next only read the
     * list.
     */
    public ExpressionTokenizer(String input, boolean shouldPrecompute){
        this.input=input.trim();
        this.length=this.input.length();
        this.ranges=new ArrayList<>();
        precomputed=shouldPrecompute;
        if(precomputed){
            computeRanges();
        }
    }
    @Override
    public boolean hasNext() {
        if(precomputed) {
            if (rangeIndex >= ranges.size())
                return false;
            return true;
        }
        if(position>=input.length()){
            return false;
        }
        return true;
    }
    @Override
    public String next() {
        if(precomputed){
            // Arguments are evaluated left to right, so the first get reads the start and the
            // second the end of the same pair, leaving rangeIndex on the next pair; calling this
            // after the last pair throws IndexOutOfBoundsException from the list.
            lastToken= input.substring(ranges.get(rangeIndex++),ranges.get(rangeIndex++));
            return lastToken;
        }
        // With no input left this returns an empty string.
        return readToken();
    }
    /**
     * The flags below are reset on each call, so a quoted string is always read in one call, from
     * its opening quote.
     */
    public String readToken() {
        StringBuilder token=new StringBuilder();
        boolean decimal=false;
        boolean quotes=false;
        boolean escapeChar=false;
        while(position<input.length()){
            currentChar=input.charAt(position);
            if(!quotes) {
                // Names are checked before the switch, so a letter, '_' or '$' starts a name that
                // runs over Java identifier-part characters, e.g. "a1+b" yields "a1".
                if (Character.isJavaIdentifierStart(currentChar)) {
                    while (position < input.length()) {
                        currentChar = input.charAt(position);
                        if (Character.isJavaIdentifierPart(currentChar)) {
                            token.append(currentChar);
                            position++;
                        } else {
                            break;
                        }
                    }
                    return token.toString();
                }
                switch (currentChar){
                    // The opening quote stays in the token; the position++ at the loop end steps
                    // past it and later passes take the quoted branch.
                    case '"':
                        token.append(currentChar);
                        quotes=true;
                        break;

                    case '%':
                    case '(':
                    case ')':
                    case ',':
                    case '^':
                    case '[':
                    case '~':
                    case ']':
                    case '/':
                        position++;
                        return ""+currentChar;
                    case '&':
                        // peekNext returns -1 at the end, so a trailing '&' still yields "&".
                        if('&' == peekNext(position)){
                            position+=2;
                            return "&&";
                        }
                        position++;
                        return "&";

                    case '|':
                        if('|' == peekNext(position)){
                            position+=2;
                            return "||";
                        }
                        position++;
                        return "|";

                    case '!':
                        if('=' == peekNext(position)){
                            position+=2;
                            return "!=";
                        }
                        position++;
                        return "!";

                    case '<':
                        if('=' == peekNext(position)){
                            position+=2;
                            return "<=";
                        }
                        if('<' == peekNext(position)){
                            position+=2;
                            return "<<";
                        }
                        position++;
                        return "<";

                    case '>':
                        if('=' == peekNext(position)){
                            position+=2;
                            return ">=";
                        }
                        if('>' == peekNext(position)){
                            position+=2;
                            return ">>";
                        }
                        position++;
                        return ">";

                    case '*':
                    case '+':
                        position++;
                        return ""+currentChar;
                    // A minus never joins a following number: "-5" gives "-" then "5".
                    case '-':
                        if('>' == peekNext(position)){
                            position+=2;
                            return "->";
                        }
                        position++;
                        return ""+currentChar;

                    case '=':
                        if(currentChar == peekNext(position)){
                            position+=2;
                            return "==";
                        }
                        position++;
                        return "=";

                    // A space adds nothing; the loop's position++ skips it, so spaces before a
                    // token are dropped.
                    case ' ':
                        break;

                    default:
                        // A number starts with a digit or with a '.' whose next non-space
                        // character is a digit; only the first '.' is taken, so "1.2.3" yields
                        // "1.2" and then ".3".
                        if (Character.isDigit(currentChar) || (currentChar == '.' && Character.isDigit(peekNonSpace(position)))) {
                            while (position < input.length()) {
                                currentChar = input.charAt(position);
                                if (Character.isDigit(currentChar) ){
                                    token.append(currentChar);
                                }
                                else if (currentChar == '.' && !decimal) {
                                    token.append(currentChar);
                                    decimal = true;
                                }
                                else{
                                    break;
                                }
                                position++;
                            }
                            return token.toString();
                        }
                        else {
                            // Any other character, such as '?', becomes a one-character token.
                            position++;
                            return ""+currentChar;
                        }

                }
            }
            else {
                switch (currentChar){
                    case '\\':
                        // Backslashes toggle the flag, so two in a row append one backslash, and a
                        // single escaping backslash is never appended.
                        escapeChar=!escapeChar;
                        if(escapeChar==false) {
                            token.append(currentChar);
                        }
                        break;

                    case '\"':
                        // An unescaped quote closes the string and is returned with it; an escaped
                        // quote is appended without its backslash and the string goes on.
                        if(!escapeChar){
                            token.append(currentChar);
                            position++;
                            return token.toString();
                        }
                        token.append(currentChar);
                        escapeChar=false;
                        break;

                    case '\'':
                        if(!escapeChar){
                            token.append(currentChar);
                        }
                        else{
                            token.append('\'');
                            escapeChar=false;
                        }
                        break;

                    // Escaped b, f, n, r and t become backspace, form feed, newline, carriage
                    // return and tab; unescaped they are plain letters.
                    case 'b':
                        if(!escapeChar){
                            token.append(currentChar);
                        }
                        else{
                            token.append('\b');
                            escapeChar=false;
                        }
                        break;

                    case 'f':
                        if(!escapeChar){
                            token.append(currentChar);
                        }
                        else{
                            token.append('\f');
                            escapeChar=false;
                        }
                        break;

                    case 'n':
                        if(!escapeChar){
                            token.append(currentChar);
                        }
                        else{
                            token.append('\n');
                            escapeChar=false;
                        }
                        break;

                    case 'r':
                        if(!escapeChar){
                            token.append(currentChar);
                        }
                        else{
                            token.append('\r');
                            escapeChar=false;
                        }
                        break;

                    case 't':
                        if(!escapeChar){
                            token.append(currentChar);
                        }
                        else{
                            token.append('\t');
                            escapeChar=false;
                        }
                        break;

                    default:
                        // Any other escaped character is appended as itself, dropping the
                        // backslash.
                        if(!escapeChar){
                            token.append(currentChar);
                        }
                        else {
                            token.append(currentChar);
                            escapeChar=false;
                        }

                }
            }

            position++;
        }
        // Reached when the input runs out inside a quoted string, which is then returned without a
        // closing quote.
        return token.toString();
    }


    /**
     * Returns the first non-space character after index i, or -1 when only spaces or nothing
     * follow.
     */
    int peekNonSpace(int i){
        do{
            i++;
            if(i>=input.length())
                return -1;
        }
        while(input.charAt(i)==' ');
        return input.charAt(i);
    }

    /**
     * Returns the character after index i, or -1 past the end, which matches no operator
     * character.
     */
    private int peekNext(int i){
        if((i+1)<input.length()){
            return input.charAt(i+1);
        }
        return -1;
    }
    /**
     * Does nothing; tokens cannot be removed.
     */
    @Override
    public void remove() {
    }
    /**
     * For each start offset it scans to the end of input and keeps the longest prefix
     * KeywordRegistry accepts, then records the text since the previous range and the keyword, and
     * resumes after it. For example, if only "ab" were a keyword, "x ab y" gives pairs 0,2 2,4
     * 4,6, that is "x ", "ab" and " y". Spaces and quoted strings stay untrimmed in the gap
     * pieces.
     */
    private void computeRanges(){
        boolean insideString=false;
        StringBuilder matchedStringBuilder=new StringBuilder();
        //1 when the next character inside a string is escaped, else -1
        int escapeNext=-1;
        segmentStart=0;
        int matchedStringLength=0;
        int matchedStringEndIndex=-1;
        while(segmentStart<input.length()) {
            matchedStringBuilder.setLength(0);
            matchedStringLength=0;
            matchedStringEndIndex=-1;
            // Each scan restarts at segmentStart, so matchedStringBuilder holds the input from
            // segmentStart up to position.
            position = segmentStart;
            while (position < input.length()) {
                currentChar = input.charAt(position);
                matchedStringBuilder.append(currentChar);
                //if an unescaped double quote ends the string
                if(currentChar =='"' && escapeNext==-1 && insideString){
                    segmentStart=position;
                    insideString=false;
                    break;
                }
                else if (escapeNext==1) {
                    escapeNext=-1;
                }
                //if quotes open
                else if (matchedStringBuilder.toString().equals("\"") && escapeNext==-1 && !insideString) {
                    insideString=true;
                }
                else if(currentChar == '\\' && insideString){
                    escapeNext*=-1;
                }
                else if(insideString==false && KeywordRegistry.getInstance().isKeyword(matchedStringBuilder.toString())){
                    matchedStringLength=matchedStringBuilder.length();
                    matchedStringEndIndex = position;
                }

                position++;
            }
            if(matchedStringEndIndex !=-1) {
                // The first keyword also records the text from index 0 up to it, unless it starts
                // at index 0.
                if (ranges.size() == 0 && matchedStringEndIndex - matchedStringLength + 1 != 0) {
                    ranges.add(0);
                    ranges.add(matchedStringEndIndex - matchedStringLength + 1);
                }
                // Fills the gap since the previous range's end so the pieces stay contiguous.
                if (ranges.size() > 0 && ranges.get(ranges.size() - 1) != matchedStringEndIndex - matchedStringLength + 1) {
                    ranges.add(ranges.get(ranges.size() - 1));
                    ranges.add(matchedStringEndIndex - matchedStringLength + 1);
                }

                // matchedStringEndIndex - matchedStringLength + 1 is the keyword's first offset,
                // equal to segmentStart.
                ranges.add(matchedStringEndIndex - matchedStringLength + 1);
                ranges.add(matchedStringEndIndex + 1);
                // With the increment below, the next scan starts just after the keyword.
                segmentStart = matchedStringEndIndex;
            }

            // continue scanning after the last matched or examined character
            segmentStart++;


        }
        // With no keyword one pair covers the whole input; an empty input thus yields a single
        // empty token here, while streaming mode yields none.
        if(ranges.size()==0){
            ranges.add(0);
            ranges.add(length);
        }
        // Adds the text after the last keyword as a final piece.
        if(ranges.size()>0 && ranges.get(ranges.size()-1)!=length){
            ranges.add(ranges.get(ranges.size()-1));
            ranges.add(length);
        }
    }
}
