package com.melvora.signcontroller.mvc;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An implementation of {@link SpeechGenerator} which combines predictions,
 * the custom messages sound, the time, the clock title and messages into
 * a specially formatted text to speak.
 */
public class HybridSpeechGenerator implements SpeechGenerator 
{
  private final StateModel _stateModel;
  private final StateSaver _savedState;
  private static final String pause_str = " pause_str ";
  
  public HybridSpeechGenerator(StateModel stateModel,
                            StateSaver savedState)
  {
    _stateModel = stateModel;
    _savedState = savedState;
  }
  
  /**
   * Replace all occurrences of the search string with the replacement string.
   * This is like the command line sed utility.
   * If there is no occurrence of the search string in the starting string,
   * returns a copy of the starting string.
   * 
   * @param _text string to be processed
   * @param _searchStr string to be replaced
   * @param _replacementStr string to replace the replaced string
   * @return Processed string
   */
  public static String replace(String _text, String _searchStr,
      String _replacementStr) 
  { 
    StringBuffer sb = new StringBuffer();     
    int searchStringPos = _text.indexOf(_searchStr);
    int startPos = 0;
    int searchStringLength = _searchStr.length();
    while (searchStringPos != -1) {
      sb.append(_text.substring(startPos, searchStringPos)).append(_replacementStr);
      startPos = searchStringPos + searchStringLength;
      searchStringPos = _text.indexOf(_searchStr, startPos);
    }
    sb.append(_text.substring(startPos,_text.length()));
    return sb.toString();
  }
  /* (non-Javadoc)
   * @see com.melvora.signcontroller.mvc.SpeechGenerator#generateTextToSpeak()
   */
  public String generateTextToSpeak() {
    // Format is:
    // predictions pause_str custom_sound pause_str time pause_str title pause_str
    // newline ~ message(s)
    String time = getSpokenTime();
    String predictions = getSpokenPredictions();
    String messages = getSpokenMessages();
    String title = getSpokenTitle();
    
    String s = predictions + HybridSpeechGenerator.pause_str
            + " /var/sounds/nb_messages_custom "
            + HybridSpeechGenerator.pause_str
            + time + HybridSpeechGenerator.pause_str  + title 
            + HybridSpeechGenerator.pause_str  + "\n" + "~" + messages;
    s = s.trim();
    s = removeDoubleSpaces(s).toLowerCase();
    return s;       
  }
  
  /**
   * Get the current time, in the form " the_time_is
   * <hours> <mins> <am/pm>"
   * @return the spoken time
   */
  private String getSpokenTime() {
    SimpleDateFormat fmt = new SimpleDateFormat("h:mm a");
    String prefix = " the_time_is";
            
    fmt.setTimeZone(_savedState.getTimezone());
    String time = fmt.format(new Date());
    String[] splitS = split(time, ' ');
    String[] splitC = split(splitS[0],':');
    String timehours = HybridSpeechGenerator.numHybridForm(splitC[0]);
    String timemins = HybridSpeechGenerator.numHybridForm(splitC[1],"oh");
    String ampm = splitS[1];
    String timeString = prefix + " " + timehours + " " + timemins
            + " " + ampm;
    return timeString;
  }
  
  /**
   * Get the title to put on the bottom.
   * It replaces any occurrences of . by _.
   * @return the spoken title
   */
  private String getSpokenTitle() {
    String titleString = _savedState.getClockMessage();
    titleString = replace(titleString,".", "_");
    return titleString;
  }
  
  
  /**
   * Transform all of the predictions into PTTS-style text.
   * If there are no predictions at all,
   * returns the string "no predictions." so the user hears something.
   * @return the spoken predictions
   */
  private String getSpokenPredictions()  {
    Collection preds = _stateModel.getPredictions();
    if (preds == null) return "no predictions. ";
    
    // Otherwise, get predictions
    String predictionString = " ";
    for (Iterator it = preds.iterator(); it.hasNext();) {
      PredictionInfo pinfo = (PredictionInfo) it.next();
      // If there is no valid prediction, then formatPredictions will
      // return null.
      long now =  System.currentTimeMillis();
      String fname = pinfo.getPhonemeTitle();
      fname = replace(fname," ","_");
      String predStr = DisplayController.formatPredictions(now,
                                                    pinfo.getPredictions(),
                                                    pinfo.getZeroCountdownMsg(),
                                                    true);
      String HybridPredStr = "";
      if(predStr == null) continue;
      HybridPredStr = formatHybridPredictionString(predStr);
      predictionString = predictionString + " " + fname 
                                          + HybridPredStr;
    }
    return predictionString;
  }
  /**
   * Formats the input predstr into a prediction string. Input must be a prediction 
   * string from DisplayController (see formatPredictions).
   *    output format (for time-till-arrival 1): arriving in one minute         
   *    output format (for time-till-arrival 1-99): arriving in fourteen minutes 
   */
  private static String formatHybridPredictionString(String predstr) {
    StringBuffer filestr = new StringBuffer(" arriving ");
      String parts[] = split(predstr, ' ');
      for(int i = 0; i<=parts.length-1; i++) {
        String part = parts[i];
        part = part.toLowerCase();
        if (part.equalsIgnoreCase("arriving")) filestr.append(" now ");
        if (part.equalsIgnoreCase("and"))      filestr.append(" and ");
        if (part.equalsIgnoreCase("minutes"))  filestr.append(" minutes ");
        if (part.equalsIgnoreCase("minute"))   filestr.append(" minute ");
        String numtest = HybridSpeechGenerator.numHybridForm(part);
        if (numtest != null) filestr.append(" in " + numtest);
      }
    return filestr.toString();
    
  }

  /**
   * Interprets the given number as a spoken form.
   * no prefix or suffix is added
   * @param num
   * @return   String of the spoken form
   */
  
  public static String numHybridForm(String num) {
    return HybridSpeechGenerator.numHybridForm(num, "");
  }
  
  /**
   * Interprets the given number as a spoken form.
   * Zerotype is spoken before single digits, e.g. "oh" gives "oh five" for 05.
   * Zeros are suppressed.
   * @param num
   * @param Zerotype
   * @return   String of the spoken form
   */
  
    public static String numHybridForm(String num,String Zerotype) {
    return HybridSpeechGenerator.numHybridForm(num, Zerotype, true);
  }
  
    /**
     * Interprets the given number as a spoken form.
     * Zerotype is spoken before single digits, e.g. "oh" gives "oh five" for 05.
     *  SuppressZero - true : 0 gives an empty string
     *                 false: 0 is spoken as "zero"
     * @param num
     * @param Zerotype
     * @param SuppressZero
     * @return   String of the spoken form, or null if num is not a number of at most two digits
     */

  public static String numHybridForm(String num,String Zerotype, boolean SuppressZero) {
    if (num.length() > 2) return null; 
    
    int numero;
    try
    {
      // In the case of Integer.decode a leading 0 causes octal interpretation
      // This causes problems for a number such as 08, so just remove it.
      if (num.toCharArray()[0] == '0' && num.length() > 1)
      {
          num = num.substring(1);
      }
      
      numero = java.lang.Integer.decode(num).intValue();
    } 
    catch (Exception ex) 
    {
      return null; 
    }
  
    switch (numero) {
      case 0: if (!SuppressZero) return "zero";
              else               return "";
      case 1: return " " + Zerotype + " one";
      case 2: return " " + Zerotype + " two";
      case 3: return " " + Zerotype + " three";
      case 4: return " " + Zerotype + " four";
      case 5: return " " + Zerotype + " five";
      case 6: return " " + Zerotype + " six";
      case 7: return " " + Zerotype + " seven";
      case 8: return " " + Zerotype + " eight";
      case 9: return " " + Zerotype + " nine";
      case 10: return " ten";
      case 11: return " eleven";
      case 12: return " twelve";
      case 13: return " thirteen";
      case 14: return " fourteen";
      case 15: return " fifteen";
      case 16: return " sixteen";
      case 17: return " seventeen";
      case 18: return " eighteen";
      case 19: return " nineteen";
      default: {
                 // numbers between 20 and 99
          String dual = "";
          char ds[] = num.toCharArray();
          int num1 = Integer.decode(String.valueOf(ds[0])).intValue();
          int num2 = Integer.decode(String.valueOf(ds[1])).intValue();
          switch (num1) {
            case 1: dual+=" oh";        break;
            case 2: dual+=" twenty";    break;
            case 3: dual+=" thirty";    break;
            case 4: dual+=" forty";     break;
            case 5: dual+=" fifty";     break;
            case 6: dual+=" sixty";     break;
            case 7: dual+=" seventy";   break; 
            case 8: dual+=" eighty";    break;
            case 9: dual+=" ninety";    break;
            default: return null;
          }
          switch (num2) {
            case 0: dual+="";         break;
            case 1: dual+=" one";        break;
            case 2: dual+=" two";        break;
            case 3: dual+=" three";      break;
            case 4: dual+=" four";       break;
            case 5: dual+=" five";       break;
            case 6: dual+=" six";        break;
            case 7: dual+=" seven";      break; 
            case 8: dual+=" eight";      break;
            case 9: dual+=" nine";       break;
            default: return null;
          }
          return dual; 

          } 

    }
  }
  
  /**
   * Get the spoken form for all of the active messages.
   * @return Spoken messages, or an empty string if there are no messages.
   */
  
  private String getSpokenMessages() {
    long now =  System.currentTimeMillis();
    List activeMessages = _stateModel.getAllActiveMessages(now);
    StringBuffer b = new StringBuffer();
    for (int i = 0;  i < activeMessages.size();  i++) {
      MessageInfo msg = (MessageInfo) activeMessages.get(i);
      String spokenText = msg.getPhoneme().replace('\n', ' ');
      b.append(spokenText + ". ");
    }
    return b.toString();

  }
  
  static String[] split(String in, char ch)
  {
      StringTokenizer st = new StringTokenizer(in,String.valueOf(ch));
      int len = st.countTokens();
      String[] tokens = new String[len];
      for(int i = 0; (i <= ( len - 1)); i++)
          tokens[i] = st.nextToken();

      return tokens;
  }
  /**
   * Prevent a string with with multiple spaces between words from having more than one space
   * @param s
   * @return String with one space between each string word
   */
  public static String removeDoubleSpaces(String s) {
    
      StringTokenizer st = new StringTokenizer(s,"  ",false);
      String t="";
      while (st.hasMoreElements()) t += " " + st.nextElement();
      return t;
  }
}
