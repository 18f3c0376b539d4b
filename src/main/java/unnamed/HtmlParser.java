/*
 * Turns an HTML byte stream into a flat Vector of text Strings and FieldStore tag entries, in
 * document order. parse runs a loop that alternates readText, which gathers decoded text up to the
 * next '<', with tag reading through readNonSpace, readUntilAny, parseAttributes, readTagContent
 * and skipPast. The helpers share two fields. currentChar holds the character each one stopped on,
 * so the caller can decide what comes next. hasMore is cleared by any helper at end of input,
 * which ends the main loop. When PageLoader2.linkMode is set, fixed link and notice entries are
 * placed before and after the parsed content.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class HtmlParser {
    /**
     * Maps tag names to ids; parse discards any tag whose id is 0.
     */
    private TagTable tagTable = TagTable.getInstance();
    /**
     * Set true at the start of parse and cleared by whichever reader helper meets end of input;
     * the main loop and the attribute value loop both stop on it.
     */
    private boolean hasMore;
    /**
     * Last character a helper stopped on; callers inspect it after each call, so the order of
     * helper calls decides what each check sees.
     */
    private char currentChar;
    /**
     * These tables act as sets: each character is stored as both key and value, and readUntilAny
     * only asks containsKey.
     */
    private Hashtable nameTerminators;
    private Hashtable valueTerminators;
    private Hashtable spaceTerminators;
    
    public HtmlParser() {
        this.nameTerminators = new Hashtable();
        this.valueTerminators = new Hashtable();
        this.spaceTerminators = new Hashtable();
        // Characters that end a tag name: '>', whitespace, or '/' as in a self-closing tag.
        this.nameTerminators.put(new Character('>'), new Character('>'));
        this.nameTerminators.put(new Character(' '), new Character(' '));
        this.nameTerminators.put(new Character('\t'), new Character('\t'));
        this.nameTerminators.put(new Character('/'), new Character('/'));
        this.nameTerminators.put(new Character('\r'), new Character('\r'));
        this.nameTerminators.put(new Character('\n'), new Character('\n'));
        // Characters that end an attribute name. Whitespace is not among them, so the text read
        // can span several words, and parseAttributes keeps only the last one.
        this.valueTerminators.put(new Character('='), new Character('='));
        this.valueTerminators.put(new Character('/'), new Character('/'));
        this.valueTerminators.put(new Character('>'), new Character('>'));
        this.spaceTerminators.put(new Character(' '), new Character(' '));
        this.spaceTerminators.put(new Character('/'), new Character('/'));
        this.spaceTerminators.put(new Character('>'), new Character('>'));
    }
    
    /**
     * Returns the entries in order and always closes the stream. An exception while reading ends
     * parsing silently and keeps whatever was collected so far.
     */
    public final Vector parse(InputStream is) {
        final Vector list = new Vector();
        // In link mode, the page is preceded by an id-16 entry whose href is
        // PageLoader2.serverUrl, then PageLoader2.accessKey, then a closing id-16 entry, then a
        // notice string between two id-3 entries.
        if (PageLoader2.linkMode) {
            final FieldStore linkStart = new FieldStore(16);
            linkStart.putValue("href", PageLoader2.serverUrl);
            list.addElement(linkStart);
            list.addElement(PageLoader2.accessKey);
            final FieldStore linkEnd = new FieldStore(16);
            linkEnd.markEndTag(true);
            list.addElement(linkEnd);
            final FieldStore lineBreak = new FieldStore(3);
            lineBreak.state = 3;
            list.addElement(lineBreak);
            list.addElement("<查询结果仅供参考");
            // The same br FieldStore instance is added twice, both before and after the notice
            // text.
            list.addElement(lineBreak);
        }
        this.hasMore = true;
        final StringBuffer textBuffer = new StringBuffer();
        final InputReader reader = new InputReader(is);
        try {
            while (this.hasMore) {
                // readText returns true only when it stops on '<' and false at end of input. Text
                // stays in textBuffer across discarded tags until a kept tag flushes it.
                if (readText(reader, textBuffer, '<')) {
                    // Whitespace after '<' is skipped, so "< p>" reads the same as "<p>".
                    this.currentChar = readNonSpace(reader);
                    if (this.currentChar == '!') {
                        // comments and other "<!" declarations are skipped
                        final char ch = (char)reader.read();
                        // "<!-" is taken as a comment start; the next character is consumed
                        // unchecked and then everything through "-->" is skipped.
                        if (ch == '-') {
                            reader.read();
                            this.skipPast(reader, "-->");
                        }
                        else {
                            this.readTagContent(reader, '>');
                        }
                    }
                    else {
                        boolean endTag = false;
                        String tagName;
                        // For an end tag, the whole rest up to '>' becomes the name, so "</p>"
                        // gives "p". currentChar is then '>', so no attributes are parsed.
                        if (this.currentChar == '/') {
                            endTag = true;
                            tagName = this.readTagContent(reader, '>');
                        }
                        else {
                            // readNonSpace already consumed the first name character, so it is
                            // prepended here. For "<img src=a>" this gives "img", with currentChar
                            // left at the space.
                            tagName = String.valueOf(String.valueOf(this.currentChar)) + this.readUntilAny(reader, this.nameTerminators);
                        }
                        final int result = this.tagTable.getTagId(tagName);
                        // For an unknown tag, the rest of it is skipped, unless the name already
                        // ended at '>'.
                        if (result == 0) {
                            if (this.currentChar != '>') {
                                this.skipPast(reader, ">");
                            }
                        }
                        else {
                            final FieldStore tag = new FieldStore(result);
                            tag.markEndTag(endTag);
                            // Attributes are parsed only when whitespace followed the name.
                            // Afterwards currentChar is whatever stopped parseAttributes.
                            if (this.currentChar == ' ' || this.currentChar == '\t' || this.currentChar == '\r' || this.currentChar == '\n') {
                                this.parseAttributes(reader, tag);
                            }
                            // Whatever remains before '>' is consumed. A '/' left after a start
                            // tag's name or last attribute, as in "<br/>", sets state 3.
                            if (this.currentChar != '>') {
                                if (!endTag && this.currentChar == '/') {
                                    tag.state = 3;
                                }
                                this.readTagContent(reader, '>');
                            }
                            // the bodies of style, script and object elements are dropped
                            if (result == 23 && tag.state == 1) {
                                this.skipPast(reader, "</style>");
                            }
                            else if (result == 24 && tag.state == 1) {
                                this.skipPast(reader, "</script>");
                            }
                            else if (result == 36 && tag.state == 1) {
                                this.skipPast(reader, "</object>");
                            }
                            else {
                                // Pending text is flushed before the tag, so the list keeps
                                // document order.
                                if (textBuffer.length() > 0) {
                                    list.addElement(textBuffer.toString());
                                    textBuffer.delete(0, textBuffer.length());
                                }
                                list.addElement(tag);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex2) {}
        finally {
            try {
                reader.close();
            }
            catch (Exception ex3) {}
        }
        // Text after the last kept tag, or the whole text of a page with no kept tags, is added
        // here.
        if (textBuffer.length() > 0) {
            list.addElement(textBuffer.toString());
        }
        // In link mode, the page is followed by a second notice between two id-3 entries, and then
        // a link to PageLoader2.fallbackUrl labelled with PageLoader2.searchLabel.
        if (PageLoader2.linkMode) {
            final FieldStore lineBreak = new FieldStore(3);
            lineBreak.state = 3;
            list.addElement(lineBreak);
            list.addElement("<此页面系自动生成");
            list.addElement(lineBreak);
            final FieldStore backLink = new FieldStore(16);
            backLink.putValue("href", PageLoader2.fallbackUrl);
            list.addElement(backLink);
            list.addElement(PageLoader2.searchLabel);
            final FieldStore backLinkEnd = new FieldStore(16);
            backLinkEnd.markEndTag(true);
            list.addElement(backLinkEnd);
        }
        return list;
    }
    
    /**
     * Loops over name[=value] pairs; it stops on an empty name, a name with no '=', or a value
     * ended by '>' or end of input.
     */
    private void parseAttributes(final InputReader reader, final FieldStore tag) throws IOException {
        // Trace of " a=1 b="x y">": "a" is read up to '=', and "1" is stored when the space
        // arrives. Then "b" is read, and the quoted value goes through readText. The next read
        // hits '>' with an empty name, which ends the loop with currentChar '>'.
        while (true) {
            String name = this.readUntilAny(reader, this.valueTerminators).trim().toLowerCase();
            // Valueless attributes before this one are dropped, so the last word is the name.
            name = name.substring(name.lastIndexOf(' ') + 1);
            if (name.length() == 0) {
                break;
            }
            if (isWhitespace(this.currentChar)) {
                this.currentChar = readNonSpace(reader);
            }
            // stays true when the tag ends or the input runs out
            boolean finished = true;
            if (this.currentChar == '=') {
                final StringBuffer valueBuffer = new StringBuffer();
                this.currentChar = this.readNonSpace(reader);
            valueLoop:
                while (this.hasMore) {
                    if (this.currentChar == '\t') {
                        this.currentChar = ' ';
                    }
                    switch (this.currentChar) {
                        case ' ': {
                            tag.putValue(name, valueBuffer.toString());
                            finished = false;
                            break valueLoop;
                        }
                        case '"':
                        case '\'': {
                            // A quote opens a quoted value only at the start of the value. Inside
                            // an unquoted value it is dropped, because this case breaks without
                            // appending. The quoted text is decoded by readText, which also stops
                            // early at '<'.
                            if (valueBuffer.length() == 0) {
                                this.readText(reader, valueBuffer, this.currentChar);
                                tag.putValue(name, valueBuffer.toString());
                                finished = false;
                                break valueLoop;
                            }
                            break;
                        }
                        case '>': {
                            tag.putValue(name, valueBuffer.toString());
                            break valueLoop;
                        }
                        default: {
                            valueBuffer.append(this.currentChar);
                            break;
                        }
                    }
                    // At end of input, (char)-1 matches none of the cases above, so clearing
                    // hasMore is what ends the value loop.
                    final int ch = reader.read();
                    this.currentChar = (char)ch;
                    if (ch < 0) {
                        this.hasMore = false;
                    }
                }
            }
            if (finished) {
                break;
            }
        }
    }
    
    // Reads text up to the delimiter or '<', decoding entity and character references.
    private boolean readText(final InputReader reader, final StringBuffer text, final char delimiter) throws IOException {
        final EntityTable entityTable = EntityTable.getInstance();
        // lastChar lets '#' start a character reference only right after '&', and 'x' mark hex
        // only right after '#'. It also collapses runs of spaces.
        char lastChar = '\0';
        boolean inEntity = false;
        boolean inCharRef = false;
        boolean hexEntity = false;
        final StringBuffer entityBuffer = new StringBuffer();
        int ch;
        do {
            // The EOF value -1 is below 32 as well; continue jumps to the while test, which ends
            // the loop. Tabs and line breaks are read as spaces once the text has begun.
            if ((ch = reader.read()) < 32 && (text.length() == 0 || !isWhitespace((char)ch))) {
                continue;
            }
            this.currentChar = (char)ch;
            if (isWhitespace(this.currentChar)) {
                this.currentChar = ' ';
            }
            if (inEntity) {
                if (this.currentChar == ';') {
                    inEntity = false;
                    Character character = null;
                    if (inCharRef) {
                        try {
                            if (hexEntity) {
                                // "&#x41;" builds buffer "41" and gives 'A' (0x41); "&#65;" gives
                                // the same. The code is cast to char, so values above 0xFFFF wrap.
                                final int code = Integer.parseInt(entityBuffer.toString(), 16);
                                character = new Character((char)code);
                            }
                            else {
                                final int code = Integer.parseInt(entityBuffer.toString());
                                character = new Character((char)code);
                            }
                        }
                        catch (NumberFormatException ex) {
                            // a malformed reference is kept as literal text below
                        }
                    }
                    else {
                        character = entityTable.getEntity(entityBuffer.toString());
                    }
                    // Results below space, such as "&#10;", and unknown names are written back
                    // literally, e.g. "&foo;".
                    if (character != null && character >= ' ') {
                        text.append(character);
                    }
                    else {
                        text.append('&');
                        text.append(entityBuffer.toString());
                        text.append(';');
                    }
                    entityBuffer.delete(0, entityBuffer.length());
                    inCharRef = false;
                    hexEntity = false;
                }
                else if (isWhitespace(this.currentChar)) {
                    inEntity = false;
                    text.append('&');
                    text.append(entityBuffer);
                    entityBuffer.delete(0, entityBuffer.length());
                }
                else if (this.currentChar == '#' && lastChar == '&') {
                    inCharRef = true;
                }
                else if (inCharRef) {
                    if (lastChar == '#' && Character.toLowerCase(this.currentChar) == 'x') {
                        hexEntity = true;
                    }
                    else {
                        entityBuffer.append(this.currentChar);
                    }
                }
                else if (this.currentChar == delimiter || this.currentChar == '<') {
                    text.append('&');
                    if (entityBuffer.length() > 0) {
                        text.append(entityBuffer);
                    }
                    return true;
                }
                else {
                    entityBuffer.append(this.currentChar);
                }
            }
            else if (this.currentChar == delimiter || this.currentChar == '<') {
                return true;
            }
            else if (this.currentChar == '&') {
                inEntity = true;
            }
            else if (this.currentChar != ' ') {
                text.append(this.currentChar);
            }
            else if (lastChar != ' ') {
                text.append(this.currentChar);
            }
            lastChar = this.currentChar;
        } while (ch != -1);
        // Reached only at end of input.
        this.hasMore = false;
        return false;
    }
    
    /**
     * Stops on any character in delimiters, leaving it in currentChar; other control characters
     * are skipped, a tab or line break read as a space, and EOF clears hasMore.
     */
    private String readUntilAny(final InputReader reader, final Hashtable delimiters) throws IOException {
        final StringBuffer buffer = new StringBuffer();
        int ch;
        do {
            ch = reader.read();
            this.currentChar = (char)ch;
            // The delimiter is not appended. At end of input, (char)-1 is 0xFFFF, which no table
            // holds, so the loop ends on the while test.
            if (delimiters.containsKey(new Character(this.currentChar))) {
                break;
            }
            if (ch < 32) {
                // A tab or line break still parts two words.
                if (isWhitespace(this.currentChar)) {
                    buffer.append(' ');
                }
                continue;
            }
            buffer.append(this.currentChar);
        } while (ch != -1);
        if (ch < 0) {
            this.hasMore = false;
        }
        return buffer.toString();
    }
    
    /**
     * Keeps a sliding window of the last target.length() characters, lowercased, and stops once
     * the window equals target. Because of the lowercasing, "</SCRIPT>" matches "</script>"; every
     * target passed in is lower case. Control characters are not added, so a line break inside the
     * closing tag does not stop the match.
     */
    private void skipPast(final InputReader reader, final String target) throws IOException {
        final StringBuffer buffer = new StringBuffer();
        int ch;
        do {
            if ((ch = reader.read()) < 32) {
                continue;
            }
            this.currentChar = (char)ch;
            buffer.append(Character.toLowerCase(this.currentChar));
            if (buffer.length() > target.length()) {
                buffer.deleteCharAt(0);
            }
            if (target.compareTo(buffer.toString()) == 0) {
                break;
            }
        } while (ch != -1);
        if (ch < 0) {
            this.hasMore = false;
        }
    }
    
    /**
     * Returns the text up to '>' with control characters dropped, leaving '>' in currentChar. The
     * loop stops only on '>', whatever terminateChar is.
     */
    private String readTagContent(final InputReader reader, final char terminateChar) throws IOException {
        final StringBuffer buffer = new StringBuffer();
        int ch;
        do {
            if ((ch = reader.read()) < 32) {
                continue;
            }
            this.currentChar = (char)ch;
            if (this.currentChar == '>') {
                break;
            }
            buffer.append(this.currentChar);
        } while (ch != -1);
        if (ch < 0) {
            this.hasMore = false;
        }
        return buffer.toString();
    }
    
    /**
     * Returns the next character above space, or '\0' once input ends or when hasMore was already
     * false. It does not set currentChar; callers assign the result themselves.
     */
    private char readNonSpace(final InputReader reader) throws IOException {
        while (this.hasMore) {
            final int ch;
            if ((ch = reader.read()) >= 0) {
                if (ch <= 32) {
                    continue;
                }
                return (char)ch;
            }
            else {
                this.hasMore = false;
            }
        }
        return '\0';
    }
    
    /**
     * Only these four characters count; form feed and other control characters do not.
     */
    private static boolean isWhitespace(final char ch) {
        return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
    }
}
