/*
 * Builds one string for speech from live state: arrival predictions, active messages, the current
 * time and a stored title, in that order. Each part comes from a private helper and is then
 * patched with the static replace method, so times, hyphens, dots and ampersands are read aloud as
 * words. The time uses the saved timezone.
 */
package com.melvora.signcontroller.mvc;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FliteSpeechGenerator implements SpeechGenerator
{
    private final StateModel _stateModel;
    private final StateSaver _savedState;

    public FliteSpeechGenerator(StateModel stateModel, StateSaver savedState)
    {
        _stateModel = stateModel;
        _savedState = savedState;
    }

    /**
     * Replaces every non-overlapping match, scanning left to right. For replace("10:42 AM", "AM",
     * "A M") it finds "AM" at 6, copies "10:42 " plus "A M", resumes at 8, finds nothing more and
     * returns "10:42 A M".
     */
    public static String replace(String _text, String _searchStr, String _replacementStr)
    {
        // String buffer to build the result
        StringBuffer sb = new StringBuffer();

        // Find the first occurrence
        int searchStringPos = _text.indexOf(_searchStr);
        int startPos = 0;
        int searchStringLength = _searchStr.length();

        // Copy text up to each occurrence, followed by the replacement
        while (searchStringPos != -1)
        {
            sb.append(_text.substring(startPos, searchStringPos)).append(_replacementStr);
            startPos = searchStringPos + searchStringLength;
            searchStringPos = _text.indexOf(_searchStr, startPos);
        }

        // Append the remaining text
        sb.append(_text.substring(startPos,_text.length()));

        return sb.toString();
    }

    public String generateTextToSpeak()
    {
        String time = getSpokenTime();
        String predictions = getSpokenPredictions();
        String messages = getSpokenMessages();
        String title = getSpokenTitle();

        // The helpers are called in a different order than their results are joined; the output is
        // predictions, then messages, then time, then title.
        return predictions + messages + time + title;
    }

    private String getSpokenTime()
    {
        SimpleDateFormat fmt = new SimpleDateFormat("h:mm a");
        String prefix = "the time is ";

        fmt.setTimeZone(_savedState.getTimezone());        
        // For example, 10:42 AM ends up as "the time is 10:42 A M: " after the two replacements
        // and the trailing colon.
        String timeString = prefix +fmt.format(new Date());  // 10:42 AM        
        timeString = replace(timeString, "AM", "A M"); // Speak AM correctly
        timeString = replace(timeString, "PM", "P M"); // Speak PM correctly
        return timeString + ": ";
    }

    private String getSpokenTitle()
    {
        String titleString = _savedState.getClockMessage();

        // !Fix the URL!
        titleString = replace(titleString,"www.","");
        titleString = replace(titleString,"." ," dot ");

        // !Fix NexBus!
        titleString = replace(titleString,"NextBus","Next Bus");
        titleString = replace(titleString,"." ," dot ");

        // !Fix umoiq!
        titleString = replace(titleString,"umoiq","You Moe I Q");
        titleString = replace(titleString,"." ," dot ");

        return titleString;
    }

    private String getSpokenPredictions()
    {
        Collection preds = _stateModel.getPredictions();

        if (preds==null)
        {
            // A null collection gives this phrase, while an empty one gives just the single space
            // set below.
            return "no predictions. ";
        }

        String predictionString = " ";

        Iterator it = preds.iterator();
        while (it.hasNext())
        {
            PredictionInfo pinfo = (PredictionInfo) it.next();
            // get the predictions
            long now = System.currentTimeMillis();
            // Each direction gets a fresh timestamp; a null result means nothing is spoken for
            // that direction.
            String predStr = DisplayController.formatPredictions(now, pinfo.getPredictions(), pinfo.getZeroCountdownMsg(), true);

            if (predStr==null)
            {
                // ignore this direction
                continue;
            }

            // Get the title
            String title = pinfo.getPhonemeTitle();

            title = replace(title,"-"," "); // Make the route pronounceable

            // Each kept direction adds "title, predictions: ", and the colon acts as a spoken
            // pause.
            predictionString = predictionString + title + ", " + predStr + ": ";

        }
        return predictionString;
    }

    private String getSpokenMessages()
    {
        // Return colon separated messages
        long now = System.currentTimeMillis();
        List activeMessages = _stateModel.getAllActiveMessages(now);

        // Merge multiple active messages
        StringBuffer b = new StringBuffer();
        // Each phoneme text is followed by a colon and two spaces, and with no active messages the
        // result is empty. The "&" is then swapped for "and" without added spaces.
        for (int i=0; i < activeMessages.size(); ++i)
        {
            MessageInfo msg = (MessageInfo) activeMessages.get(i);
            String spokenText = msg.getPhoneme();
            b.append(spokenText).append(":  ");
        }

        // Speak "and"
        return replace(b.toString(), "&", "and");
    }
}
