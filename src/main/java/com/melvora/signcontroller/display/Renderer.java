package com.melvora.signcontroller.display;

import java.util.LinkedList;
import java.util.List;

public class Renderer {
    private final DisplayProfile _profile;

    /**
     * Default constructor.
     *
     * @param profile the description of the display we're rendering for.
     */
    public Renderer(final DisplayProfile profile) {
        _profile = profile;
    }

    /**
     * Returns the display profile for whom we are rendering.
     *
     * @return profile
     */
    public DisplayProfile getDisplayProfile() {
        return _profile;
    }

    /**
     * Render the text message as a sequence of display lines.
     *
     * @param message the message to render.
     * @return A list of Strings describing the lines of message to display.
     */
    public List renderText(final String message) {
        final int displayWidthPixels = _profile.getDisplayWidthPixels();
        return renderText(message, displayWidthPixels);
    }


    /**
     * Render the text message as a sequence of display lines.
     *
     * @param message the message to render.
     * @param displayWidthPixels current min width of display
     * @return A list of Strings describing the lines of message to display.
     */
    public List renderText(final String message,
                           final int displayWidthPixels) {
        final List linesList = new LinkedList();
        int currentLineWidth = 0;
        StringBuffer currentLine = new StringBuffer();

        boolean atBeginningOfLine = true;
        for (int i = 0; i < message.length(); ++i) {
            // If we're at the beginning of the line, don't display any spaces.
            if (atBeginningOfLine) {
                while ((i < message.length()) && (message.charAt(i) == ' ')) {
                    ++i;
                }
                // The rest of the string is blank spaces. Time to quit.
                if (i == message.length()) {
                    return linesList;
                }
                atBeginningOfLine = false;
            }

            final char ch = message.charAt(i);
            final int width = _profile.getCharWidthPixels(ch);

            if (ch == '\n') {
                linesList.add(currentLine.toString());
                currentLineWidth = 0;
                currentLine = new StringBuffer();
                atBeginningOfLine = true;
            } else {
                currentLineWidth += width;

                if (currentLineWidth > (displayWidthPixels + 1)) {
                    int lastSpaceInCurrentLine = currentLine.lastIndexOf(" ");
                    // If the current char is whitespace or we don't find a whitespace
                    // in the line, just put whatever we have for this line and move on to the next.
                    if ((ch == ' ') || (lastSpaceInCurrentLine == -1)) {
                        linesList.add(currentLine.toString());
                        currentLineWidth = 0;
                        currentLine = new StringBuffer();
                        atBeginningOfLine = true;
                        // We currently don't use this char, so we have to back up in the string by one
                        // if we continue processing.
                        i = i - 1;
                    } else {
                        final String newLine = currentLine.substring(0,
                                lastSpaceInCurrentLine);
                        linesList.add(newLine);

                        i -= (currentLine.length() - lastSpaceInCurrentLine);
                        currentLineWidth = 0;
                        currentLine = new StringBuffer();
                        atBeginningOfLine = true;
                    }
                } else {
                    currentLine.append(ch);
                }
            }
        }

        linesList.add(currentLine.toString());
        return linesList;
    }


    /**
     * Takes a line of text and truncates to minimum width.
     *
     * @param input the string to truncate.
     * @return The first line of possibly many message lines.
     */
    public String truncateLine(final String input) {
        final List lines = renderText(input);
        if (lines.size() < 1) {
            return "";
        }
        final String line = (String) lines.get(0);
        return line;
    }

    /**
     * Takes a line of text and truncates to minimum width.
     *
     * @param input the string to truncate.
     * @param displayWidthPixels current min width of display
     * @return The first line of possibly many message lines.
     */
    public String truncateLine(final String input, 
                               final int displayWidthPixels) {
        final List lines = renderText(input, displayWidthPixels);
        if (lines.size() < 1) {
            return "";
        }
        final String line = (String) lines.get(0);
        return line;
    }

}
