// Stand-in for brigadier's StringReader: a cursor over the command line for the argument types.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    /** Reads up to the next space (or the end); arguments are space separated. */
    public String readUnquotedString() {
        // In this stub, a word stops only at a space. Brigadier's unquoted read also stops at any
        // character besides letters, digits, _, -, . and +, and its readInt reads only digits, '.'
        // and '-', so "5x" fails as a whole here.
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        return (int) readNumber("integer", Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public long readLong() throws CommandSyntaxException {
        return readNumber("long", Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String word = readUnquotedString();
        if (word.matches("true|false")) {
            return word.equals("true");
        }
        cursor = start;
        throw error(word.isEmpty() ? "Expected bool" : "Invalid bool, expected true or false but found '" + word + "'");
    }

    private long readNumber(String kind, long min, long max) throws CommandSyntaxException {
        int start = cursor;
        String word = readUnquotedString();
        try {
            long value = Long.parseLong(word);
            if (value >= min && value <= max) {
                return value;
            }
        } catch (NumberFormatException ignored) {
            // reported below
        }
        cursor = start;
        throw error(word.isEmpty() ? "Expected " + kind : "Invalid " + kind + " '" + word + "'");
    }

    /** An exception pointing at the current cursor. */
    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, string, cursor);
    }
}
