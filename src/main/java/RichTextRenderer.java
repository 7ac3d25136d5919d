/*
 * Lays out and draws text that carries tilde mark-up tags, taking widths and glyphs from
 * GameCanvas.tileMap. wrap breaks text at spaces and newlines into lines whose width, minus the
 * width of their tag characters, fits maxWidth. It appends them to the shared lines vector,
 * followed by two strings of space-prefixed numbers: spaces per line and tag width per line.
 * drawLines draws as many of those lines as fit the height and hands each to drawFormatted.
 * drawFormatted switches color, underline, bold and bar drawing per tag and records each line's
 * starting color. setFont must come before wrap, and clear empties lines and colors between texts.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RichTextRenderer {

    private Font font; // the font.
    private Font boldFont; // the bold font.
    private Vector lines; // the actual text.
    private String currentLine;// the current line - including tags.
    private StringBuffer lineBuf = new StringBuffer();// the currently formatted string.
    private StringBuffer lineSpaces = new StringBuffer();// spaces per line.
    private StringBuffer lineWidths = new StringBuffer();// tag widths per line.
    private StringBuffer segmentBuf = new StringBuffer();// text with the ~p tags removed.
    /**
     * Static, so every instance shares one buffer and each constructor replaces it.
     */
    private static StringBuffer scratch;
    private Vector wordList;//vector of words
    private int linesPerPage;// lines per page
    /**
     * Color set by the last ~c or ~d; drawFormatted stores it as the next line's starting color,
     * so a color runs on across lines.
     */
    private int lastColor;
    /**
     * colorX, colorIndex and colorY are written by a ~c tag and read by a later ~d tag, which
     * draws its bar from colorX to its own position in colorIndex.
     */
    private int colorX = 0;
    private int colorIndex = 0;
    private int colorY = 0;
    /**
     * One color per line index, kept as a decimal string; filled on the first draw and reused by
     * later draws until clear.
     */
    private Vector colors;
    private boolean useTags = true;
    public boolean justified; // toggle for fully justified text
    private Vector flags;// determines whether this is the end of a page
    private Vector lineOffsets;// the starting offset of each line.
    private boolean pendingBreak = false;// whether to store the page number or not.

    public RichTextRenderer() {
        font = null;
        useTags = true;// enable the mark-up tags
        lines = new Vector();
        wordList = new Vector();
        colors = new Vector();
        flags = new Vector();
        lineOffsets = new Vector();
        scratch = new StringBuffer();

    }

    /**
     * Set the font to use in the display.
     */
    public final void setFont(Font f) {
        font = f;
    }

    /**
     * Width of the text in pixels, or -1 if no font is set.
     */
    private int measureText(String s) {
        // The font field only gates measuring, since widths come from GameCanvas.tileMap.
        // Without setFont every width is -1, including all tag widths in wrap.
        if (font != null) {
            return GameCanvas.tileMap.textWidth(s);
        }
        return -1;
    }

    /**
     * reset the renderer
     */
    public final void clear() {
        // Needed before wrapping a new text, since wrap appends to lines, lineSpaces and
        // lineWidths rather than replacing them.
        scratch.setLength(0);
        colors.setSize(0);
        lines.setSize(0);
        wordList.setSize(0);
        lineBuf.setLength(0);
        lineSpaces.setLength(0);
        lineWidths.setLength(0);
        segmentBuf.setLength(0);
    }

    /**
     * Returns the integer at position fieldIndex in a string of space-prefixed numbers such as
     * lineWidths. For " 3 0 12" and index 2 the loop leaves pos at 4 and pos2 at -1, so the last
     * field "12" is parsed. The leading space is required, since field 0 starts after the first
     * space.
     */
    private static int getField(String line, int fieldIndex) {
        int pos = 0, pos2 = 0;
        for (int i = 0; i <= fieldIndex; i++) {
            pos = line.indexOf(" ", pos2);
            pos2 = line.indexOf(" ", pos + 1);
        }

        if (pos2 != -1) {
            return Integer.parseInt(line.substring(pos + 1, pos2));
        }
        return Integer.parseInt(line.substring(pos + 1, line.length()));
    }

    
    /**
     * dist places the line: 1 draws a full font height below top, 2 at half height, through the
     * text. The height comes from the font field.
     */
    private void drawUnderline(final String line, final int left, final int top, final int dist, final Graphics g) {
        g.drawLine(left, top + font.getHeight() / dist, left + measureText(line), top + font.getHeight() / dist);
    }

    private static void drawText(final String line, final int left, final int top, final Graphics g) {
       GameCanvas.tileMap.drawText(g, left, top, line);	
    }

    /**
     * Wrap the given string within the maxWidth
     *
     * @param text - the text to wrap
     * @param maxWidth - the max width allowable in pixels
     * @return the wrapped lines, followed by the spaces and the tag widths per line
     */
    public final Vector wrap(String text, int maxWidth) {
        // Reads the text word by word, a word ending at the next space or newline, and appends
        // each with its delimiter to lineBuf. spaceCount counts the spaces collected so far.
        // When the buffer grows too wide, the last line that still fit is emitted and reading
        // restarts at the word that overflowed.
        boolean newLine = false;
        int wordEnd = 0;
        int lineStart = 0,lineSpaceCount = 0,lineTagWidth = 0,tagWidth = 0,lastWordEnd = 0,spaceCount = 0;
        int p_colorCodeWidth = 0,p_unbreakWidth = 0, p_linkWidth = 0, p_underWidth = 0, p_boldWidth = 0,p_titleWidth = 0;
        final int lastCharPosition = text.length();
        // Widths of the bare tag markers, later subtracted so the markers cost no width against
        // maxWidth; ~* gets 3 extra pixels.
        p_boldWidth = measureText("~b");
        p_underWidth = measureText("~u");
        p_titleWidth = measureText("~d");
        p_linkWidth = measureText("~l");
        p_colorCodeWidth = measureText("~c");
        p_unbreakWidth = measureText("~*") + 3;


        lineBuf.setLength(0);
        if (lastCharPosition != 0) {
            for (int offset = 0; offset < lastCharPosition;) {
                // 10 is the newline character. Whichever delimiter comes first ends the word: a
                // newline sets newLine, a space adds to spaceCount.
                int nextNewLine = text.indexOf(10, offset);
                int nextSpace = text.indexOf(' ', offset);//the space in front of the word
                if ((nextNewLine == -1) && (nextSpace == -1)) {
                    wordEnd = lastCharPosition;
                } else {
                    if ((nextNewLine != -1) && (nextSpace != -1)) {
                    	if (nextNewLine < nextSpace) {
                            wordEnd = nextNewLine;                            
                            newLine = true;
                    	}
                        if (nextNewLine > nextSpace) {
                        	wordEnd = nextSpace;
                            spaceCount++;
                    }
                }
                 

                }
                if ((nextNewLine != -1) && (nextSpace == -1)) {                
                	wordEnd = nextNewLine;
                    newLine = true;
                    }
                if ((nextNewLine == -1) && (nextSpace != -1)) {                
                		wordEnd = nextSpace;
                		spaceCount++;
                }
                
                if ((nextNewLine == -1) && (nextSpace == -1)) {
                    lineBuf.append(text.substring(lineStart, wordEnd));
                } else {
                    lineBuf.append(text.substring(lineStart, wordEnd + 1));
                }

                // tagWidth is recomputed over the whole buffer on each pass, adding the marker
                // width for each recognised letter that follows a '~'.
                tagWidth = 0;
                int i = 0;
                char c;
                while (lineBuf.toString().indexOf("~", i) != -1) {
                    int a = lineBuf.toString().indexOf("~", i);
                    c = lineBuf.toString().charAt(a + 1);
                    if (a != -1) {
                        switch (c) {
                            case 'b':
                                tagWidth += p_boldWidth;
                                i = a + 1;
                                break;
                            case 'c':

                                i = a + 1;
                                // For ~c the eight characters after the marker are counted too,
                                // since drawFormatted starts the visible text ten characters after
                                // the '~'.
                                tagWidth += p_colorCodeWidth + measureText(lineBuf.toString().substring(a + 2, a + 10));
                                break;
                            case 'd':
                                tagWidth += p_titleWidth;
                                i = a + 1;
                                break;
                            case 'u':
                                tagWidth += p_underWidth;

                                i = a + 1;
                                break;
                            case 'l':
                                tagWidth += p_linkWidth;
                                i = a + 1;
                                break;
                            // A ~p tag is cut out rather than measured. Every 7-character ~p tag
                            // is removed and lineBuf is rebuilt from the rest. i stays at a, so
                            // scanning resumes at the character that moved into the tag's place.
                            // newLine is cleared, so a line holding ~p is not ended by its newline
                            // in this pass.
                            case 'p':
                                newLine = false;
                                pendingBreak = false;
                                int pageNo = Integer.parseInt(lineBuf.toString().substring(a + 3, a + 3 + 3));
                                final String pa = lineBuf.toString();
                                int startIndex = 0, endIndex = 0;
                                segmentBuf.setLength(0);


                                // remove every ~p tag (7 characters) from the line
                                for (; pa.indexOf('~', endIndex) != -1;) {
                                    final int midPoint = pa.indexOf('~', endIndex);
                                    switch (pa.charAt(midPoint + 1)) {
                                        case 'p':

                                           
                                            segmentBuf.append(pa.substring(startIndex, midPoint));
                                            endIndex = midPoint + 1;
                                            startIndex = midPoint + 7;

                                            break;
                                        default:
                                            endIndex = midPoint + 1;
                                            break;
                                    }
                                }

                                if (startIndex < pa.length()) {
                                    segmentBuf.append(pa.substring(startIndex, pa.length()));
                                }
                                
                                lineBuf.setLength(0);
                                lineBuf.append(segmentBuf.toString());
                                i = a;
                                break;
                            case '*':
                                tagWidth += p_unbreakWidth;
                                i = a + 1;
                                break;
                            default:
                                i = a + 1;
                                break;
                        }
                    }
                }

                // Overflow with at most one space collected means the buffer holds a single word
                // with no earlier break point. Its trailing space is discounted, and if no space
                // remains the word is emitted on its own line although wider than maxWidth. For
                // example, one long word followed by a space gives spaceCount 1, then 0, and is
                // emitted.
                if (measureText(lineBuf.toString()) - tagWidth > maxWidth && (spaceCount == 0 || spaceCount == 1 ) ) {

                    if (lineBuf.toString().charAt(lineBuf.toString().length() - 1) == ' ') {
                        spaceCount--;
                    }
                    if (spaceCount == 0) {
                    lines.addElement(lineBuf.toString());
                    lineSpaces.append(" ").append(Integer.toString(spaceCount));
                    lineWidths.append(" ").append(Integer.toString(tagWidth));
                    lineOffsets.addElement(Integer.toString(0));
                    flags.addElement(Integer.toString(0));
                    pendingBreak = false;
                    newLine = false;
                    lineBuf.setLength(0);
                    spaceCount = 0;                       
                    }
                }
                // The buffer still fits, so it becomes the candidate line; lineSpaceCount and
                // lineTagWidth keep its counts in case the next word overflows.
                if (measureText(lineBuf.toString()) - tagWidth <= maxWidth) {
                    currentLine = lineBuf.toString();
                    lineSpaceCount = spaceCount;
                    lineTagWidth = tagWidth;
                    // A leading and a trailing space are each taken off the count, so
                    // lineSpaceCount counts gaps between words: "a b c " with three spaces gives
                    // 2.
                    if (currentLine.length() > 1) {
                        if (currentLine.charAt(0) == ' ') {
                            currentLine = currentLine.substring(1, currentLine.length());
                            lineSpaceCount--;
                        }
                    }
                    if (currentLine.length() != 0) {
                        if (currentLine.charAt(currentLine.length() - 1) == ' ') {
                            lineSpaceCount--;
                        }

                    }
                    // A newline ends the line at once with the newline character dropped; a lone
                    // newline yields an empty line. Such lines record 0 spaces and 0 tag width.
                    if (newLine) {
                        if (currentLine.length() - 1 == 0) {
                            currentLine = " ";
                        }
                        currentLine = currentLine.substring(0, currentLine.length() - 1);

                        lines.addElement(currentLine);
                        lineOffsets.addElement(Integer.toString(0));
                        flags.addElement(Integer.toString(0));
                        pendingBreak = false;
                        lineSpaces.append(" ").append(Integer.toString(0));
                        lineWidths.append(" ").append(Integer.toString(0));
                        newLine = false;
                        lineBuf.setLength(0);
                        spaceCount = 0;
                    }
                    // lastWordEnd keeps where the last fitting word ended, for the rewind below.
                    lastWordEnd = wordEnd;
                    offset = wordEnd + 1;
                    lineStart = wordEnd + 1;
                    continue;
                }
                // Reached when the buffer is too wide and holds two or more spaces. The last line
                // that fitted is emitted with its counts, and offset rewinds to just after
                // lastWordEnd so the overflowing word starts the next line. For "aa bb cc" where
                // only "aa bb " fits, "aa bb " is emitted with 1 space and reading resumes at
                // "cc".
                lines.addElement(currentLine);

                lineSpaces.append(" ").append(Integer.toString(lineSpaceCount));
                lineWidths.append(" ").append(Integer.toString(lineTagWidth));
                lineOffsets.addElement(Integer.toString(0));
                flags.addElement(Integer.toString(0));
                pendingBreak = false;

                lineBuf.setLength(0);

                spaceCount = 0;               

                offset = lastWordEnd + 1;
                lineStart = lastWordEnd + 1;
            }

            // The last candidate line is emitted after the loop, using spaceCount and tagWidth
            // from the final pass rather than the saved line counts.
            if (currentLine.length() > 0) {
                
                lines.addElement(currentLine);

                lineOffsets.addElement(Integer.toString(0));
                flags.addElement(Integer.toString(0));
                pendingBreak = false;

                if (currentLine.length() != 0) {
                    if (currentLine.charAt(currentLine.length() - 1) == ' ') {
                        spaceCount--;
                    }
                }

                lineSpaces.append(" ").append(Integer.toString(spaceCount));
                lineWidths.append(" ").append(Integer.toString(tagWidth));
                lineBuf.setLength(0);
            }
 
            // These two strings come last: drawLines takes size minus 2 as the line count and
            // reads tag widths from the final entry through getField.
            lines.addElement(lineSpaces.toString());
            lines.addElement(lineWidths.toString());
        }

        return lines;

    }

    /**
     * Draw one line, interpreting its mark-up tags.
     */
    private void drawFormatted(final String lineOfText, final int left, final int top, final int p_codeArray, final int codeIndex, int isCentered, final Graphics g) {
        // pl is the running x offset from left at which the next segment is drawn.
        int pl = 0;
        char c = ' ';
        final int initialColor = g.getColor();
        currentLine = lineOfText;
        if (lineOfText.length() != 0) {
            int a = currentLine.indexOf("~");
            int b = currentLine.indexOf("~", a + 1);
            // The first call seeds entry 0 with g's current color, and a line with no entry yet
            // gets lastColor, the color the previous line ended with. g then switches to the
            // line's stored color, so a ~c on one line carries into the next.
            if (colors.size() == 0) {
                colors.addElement(Integer.toString(initialColor));
                lastColor = initialColor;                    
            }
            if (colors.size() == codeIndex) {
                colors.addElement(Integer.toString(lastColor));
            }

            if (colors.size() >= codeIndex) {

                g.setColor(Integer.parseInt(colors.elementAt(codeIndex).toString()));
            }
            // Text before the first tag is drawn plainly at left; b marks the next '~' or the
            // line's end, which bounds each tagged segment.
            if (a == -1) {
                a = 0;
                drawText(lineOfText, left, top, g);
            } else {
                if (b == -1) {
                    b = currentLine.length();
                }
                String paraBit1 = currentLine.substring(0, a);
                c = currentLine.charAt(a + 1);

                pl = measureText(paraBit1);
                    drawText(paraBit1, left, top, g);
                
            }

            // Each tag's text runs from two characters after the '~' up to the next '~'. Only the
            // letters handled below draw anything; text after any other character following '~' is
            // not drawn.
            while (a != -1) {

                switch (c) {                   
                    case 'c':

                        // Start position and, below, colorIndex are kept for a later ~d, which
                        // draws its bar from here.
                        colorX = left + pl;
                        colorY = top;
                        final String paraBit = currentLine.substring(a + 2, b);
                        // Six hex digits at a+3 to a+8 give the RGB color, and the visible text
                        // starts at a+10. Only the listed colors set colorIndex; others leave the
                        // previous value.
                        int r = Integer.parseInt(paraBit.substring(1, 7), 16);

                        switch (r) {
                            case 1:
                                colorIndex = 7;
                                break;
                            case 0xff0000:
                                colorIndex = 2;
                                break;
                            case 0xff00ff:
                                colorIndex = 1;
                                break;
                            case 0xff:
                                colorIndex = 4;
                                break;
                            case 0xff00:
                                colorIndex = 8;
                                break;
                            case 0xffff:
                                colorIndex = 0;
                                break;
                        }

                        final String paraBit2 = currentLine.substring(a + 10, b);

                        g.setColor(r);
                        drawText(paraBit2, left + pl, top, g);

                        pl += measureText(paraBit2);
                        lastColor = r;

                        break;
                    case 'd':
                        // Draws a bar from the last ~c position to the current x, one line height
                        // lower, in colorIndex. The segment is then drawn in the color g had on
                        // entry, and lastColor is reset so the next line does not carry the ~c
                        // color.
                        AppMidlet.gameCanvas.drawColorBar(colorX, left + pl, colorY + GameCanvas.tileMap.lineHeight(), colorIndex, g);
                        final String paraBit3 = currentLine.substring(a + 2, b);
                        
                        g.setColor(initialColor);
                        g.setFont(font);
                        drawText(paraBit3, left + pl, top, g);
                        pl += measureText(paraBit3);
                        lastColor = initialColor;
                        break;

                    case 'u':

                        final String paraBit4 = currentLine.substring(a + 2, b);
                        drawUnderline(paraBit4, left + pl, top, 1, g);

                        pl += measureText(paraBit4);
                        break;
                    case 'p':
                        // get the page no
                        int pageNo = Integer.parseInt(currentLine.substring(a + 3, a + 6));
                        break;

                    case 'b':
                        final String paraBit6 = currentLine.substring(a + 2, b);

                        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                        g.setFont(boldFont);
                        drawText(paraBit6, left + pl, top, g);

                        pl += measureText(paraBit6);
                        break;

                    case 'l':
                        final String paraBit7 = currentLine.substring(a + 2, b);

                        drawUnderline(paraBit7, left + pl, top, 2, g);

                        pl += measureText(paraBit7);

                        break;
                    case '*':
                        final String paraBit8 = currentLine.substring(a + 2, b);

                        // ~* text is drawn 15 pixels further right, and that gap and the text's
                        // width are added to the running x.
                        pl += 15;
                        drawText(paraBit8, left + pl, top, g);
                        pl += measureText(paraBit8);

                        break;
                }

                // When no '~' remains, a becomes -1, c reads index 0 and the loop ends.
                a = currentLine.indexOf("~", a + 1);
                c = currentLine.charAt(a + 1);
                if ((b = currentLine.indexOf("~", a + 1)) == -1) {
                    b = currentLine.length();
                }
            }

            g.setColor(initialColor);
           
        }

        // Empty lines skip the block above, so their colors entry is added here to keep indexes in
        // step with line numbers.
        if (colors.size() == codeIndex) {
            colors.addElement(Integer.toString(lastColor));
        }
    }

    /**
     * Draw a set of lines, given the areas width, at the given offset.
     */
    public final void drawLines(final Vector lines, final int offset, final int left, int top, final int width, final int height, final Graphics g) {
        final int lineHeight = GameCanvas.tileMap.lineHeight();
        int lineCount;
        // Number of lines that fit the height, e.g. 100 / 12 = 8; any beyond that are not drawn.
        linesPerPage = height / lineHeight;

        lineCount = lines.size() - 2;
        int paddingPerLine = 0;
        int lineWidth = 0;
        final String lineWidthStr = lines.elementAt(lines.size() - 1).toString();

        // Both branches draw from index 0 up to the smaller of lineCount and linesPerPage, passing
        // i as the colors index.
        if (lineCount >= linesPerPage) {
            for (int i = 0; i < linesPerPage; i++) {
                if (i < lineCount) {
                    // Padding is the free width plus the line's tag width, because measureText
                    // counted tag characters that are not drawn, and half of it goes on the left.
                    // For width 120 and a measured 100 of which 20 is tags, padding is 40 and the
                    // line starts 20 right of left, centering its 80 visible pixels. Without
                    // justified, padding stays 0.
                    if (justified) {
                        lineWidth = measureText(lines.elementAt(i).toString());
                        paddingPerLine = width - lineWidth;
                        paddingPerLine += getField(lineWidthStr, i);
                    }


                    if (useTags) {
                        drawFormatted(lines.elementAt(i).toString(), left + paddingPerLine / 2, top, i, i, 0, g);
                    } else if (!useTags) {

                        drawText(lines.elementAt(i).toString(), left + paddingPerLine / 2, top, g);
                    }


                    top += lineHeight;
                } else {
                    break;
                }
            }

        } else {
            for (int i = 0; i < lineCount; i++) {
                if (justified) {
                    lineWidth = measureText(lines.elementAt(i).toString());
                    paddingPerLine = width - lineWidth;
                    paddingPerLine += getField(lineWidthStr, i);
                }

                if (useTags) {

                    drawFormatted(lines.elementAt(i).toString(), left + paddingPerLine / 2, top, i, i, 0, g);
                } else if (!useTags) {

                    drawText(lines.elementAt(i).toString(), left + paddingPerLine / 2, top, g);
                }

                top += lineHeight;
            }
        }
        // Restores the configured font after a ~b may have switched g to bold.
        g.setFont(font);

    }
}
