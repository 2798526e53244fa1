/*
 * Breaks text into lines whose DashFont width stays within maxWidth. WrapString packs the
 * whitespace-ended tokens from Tokenize greedily and starts a new line when the next token would
 * overflow. A token too wide even for an empty line goes to WrapWord, whose pieces become lines,
 * except the last piece, which stays open for more tokens.
 */
package com.soldalia.games.gunbo;

import java.util.Vector;

public final class WordWrap {
    
    private WordWrap() {
    }

    /**
     * Each token keeps its trailing space or newline, so measured widths include it; after the
     * trim, "a b\nc" gives "a ", "b\n" and "c", and empty input gives one empty token.
     */
    private static Vector Tokenize(String input) {
        input = input.trim();
        Vector tokens = new Vector();
        int lastTokenPosition = 0;
        for (int x = 0; x < input.length(); x++) {
            if (input.charAt(x) == ' ' || input.charAt(x) == '\n') {
                tokens.addElement(input.substring(lastTokenPosition, x + 1));
                lastTokenPosition = x + 1;
            }
        }
        tokens.addElement(input.substring(lastTokenPosition, input.length()));
        return tokens;
    }

    /**
     * Always returns at least one line, since the final partial line is added even when empty;
     * every returned line is trimmed.
     */
    public static String[] WrapString(int maxWidth, String input, DashFont f) {
        Vector tokens = Tokenize(input);
        Vector lines = new Vector();
        int wordsInCurrentLine = 0;
        String currentLineText = "";
        for (int x = 0; x < tokens.size(); x++) {
            String word = (String) tokens.elementAt(x);
            if (f.stringWidth(currentLineText + word) > maxWidth) {
                // An empty line that still overflows means the token alone is too wide, so it must
                // be split rather than moved down.
                if (wordsInCurrentLine == 0) {
                    Vector wraps = WrapWord(maxWidth, currentLineText + word, f);
                    for (int y = 0; y < wraps.size() - 1; y++) {
                        lines.addElement(((String) wraps.elementAt(y)).trim());
                    }
                    currentLineText = (String) wraps.elementAt(wraps.size() - 1);
                    wordsInCurrentLine = 1;
                    // a token ending in a newline forces a line break
                    if (word.length() > 0 && word.charAt(word.length() - 1) == '\n') {
                        lines.addElement(currentLineText.trim());
                        currentLineText = "";
                        wordsInCurrentLine = 0;
                    }
                } else {
                    currentLineText = currentLineText.trim();
                    lines.addElement(currentLineText.trim());
                    currentLineText = "";
                    // Retries the same token on the now empty line, where it either fits or
                    // reaches the splitting branch.
                    x--;
                    wordsInCurrentLine = 0;
                }
            } else {
                currentLineText += word;
                wordsInCurrentLine++;
                // a token ending in a newline forces a line break
                if (word.length() > 0 && word.charAt(word.length() - 1) == '\n') {
                    lines.addElement(currentLineText.substring(0, currentLineText.length() - 1).trim());
                    currentLineText = "";
                    wordsInCurrentLine = 0;
                }
            }
        }
        lines.addElement(currentLineText.trim());
        String[] output = new String[lines.size()];
        for (int x = 0; x < lines.size(); x++) {
            output[x] = (String) lines.elementAt(x);
        }
        return output;
    }

    /**
     * Breaks after the current piece's last '@', else its last '.', else before the overflowing
     * char; with 1-wide chars and maxWidth 4, "abcdefghij" gives "abcd", "efgh", "ij".
     */
    private static Vector WrapWord(int maxWidth, String input, DashFont f) {
        Vector tokens = new Vector();
        int lastTokenPosition = 0;
        // x runs up to input.length() so that substring(lastTokenPosition, x) can cover the whole
        // remaining text.
        for (int x = 0; x <= input.length(); x++) {
            if (f.stringWidth(input.substring(lastTokenPosition, x)) > maxWidth) {
                int lastPeriod = input.lastIndexOf('.', x - 1);
                int lastAt = input.lastIndexOf('@', x - 1);
                // lastIndexOf returns -1 when the char is absent, which fails this test; a '@'
                // inside the current piece wins over a '.'.
                if (lastAt >= lastTokenPosition) {
                    tokens.addElement(input.substring(lastTokenPosition, lastAt + 1));
                    lastTokenPosition = lastAt + 1;
                } else if (lastPeriod >= lastTokenPosition) {
                    tokens.addElement(input.substring(lastTokenPosition, lastPeriod + 1));
                    lastTokenPosition = lastPeriod + 1;
                } else {
                    // The char at x-1 pushed the piece over the limit, so it starts the next
                    // piece.
                    tokens.addElement(input.substring(lastTokenPosition, x - 1));
                    lastTokenPosition = x - 1;
                }
            }
        }
        tokens.addElement(input.substring(lastTokenPosition, input.length()));
        return tokens;
    }
}
