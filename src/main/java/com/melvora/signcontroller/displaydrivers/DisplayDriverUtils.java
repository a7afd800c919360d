package com.melvora.signcontroller.displaydrivers;

import com.melvora.signcontroller.SignStateConfig;
import com.melvora.signcontroller.display.Renderer;
import com.melvora.signprotocol.HexUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DisplayDriverUtils {
  
  private static final int DISP_BUF_SIZE = 2048; 

  // constants for DDS Command Set:
  
  static final String DDX_PAGESTORE_1     = "!ps01";
  static final char DDX_TEXT_START        = '<';
  static final char DDX_TEXT_END          = '>';
  static final String DDX_DEF_ADDRESS     = "0A";
  static final char DDX_JUSTIFY_LEFT      = 'L';
  static final char DDX_JUSTIFY_CENTER    = 'C';
  static final char DDX_JUSTIFY_RIGHT     = 'R';
  static final char DDX_JUSTIFY_NONE      = 'N';
  static final String DDX_FONT_FIXED      = "\\x";
  static final String DDX_FONT_PROPORTIONAL  = "\\n"; // default font for vertical scroll fallback
  static final String DDX_FONT_BOLD       = "\\b";
  static final String DDX_CLEAR_LINE      = "!cl";  // + hex line number
  static final String DDX_DISPLAY_LINE    = "!dl";  // + hex line number
  static final String DDX_DISPLAY_PAUSE0  = "!dp00"; // display pause of 00
  static final String DDX_LINE_WAIT       = "!dw";
      
  public static final String DDX_EFFECT_JUMP = "jp"; // jump
  public static final String DDX_EFFECT_ROLL_UP = "ru"; // roll up
  public static final String DDX_EFFECT_TRAVEL  = "tv"; // travel
  
  static final String DDX_INQUIRY_POLL    = "!?p";
  static final String DDX_INQUIRY_DISPLAY = "!?c";
  static final String DDX_INQUIRY_BRIGHTNESS = "!?b";
  static final String DDX_INQUIRY_TIMEOUT = "!?t";
  static final String DDX_GOTO_PIXEL    = "\\p"; // + two hex digits for pixel position
  
  public static final int V_SCROLL_HEAD_PAUSE = 3;  // default pause at first and last pages
  public static final int V_SCROLL_LINE_PAUSE = 2;  // default pause time for normal scroll page
  
  static final String DDX_RESPONSE_DISPLAY_96X16 = "AY0A:0060,0010";
  static final String DDX_RESPONSE_DISPLAY_96X32 = "AY0A:0060,0020";
  static final String DDX_RESPONSE_DISPLAY_128X16 = "AY0A:0080,0010";
  static final String DDX_RESPONSE_DISPLAY_128X32 = "AY0A:0080,0020";
  static final String DDX_RESPONSE_DISPLAY_120X14 = "AY0A:0078,0010";
  static final String DDX_RESPONSE_DISPLAY_120X28 = "AY0A:0078,0020";
  static final String DDX_RESPONSE_DISPLAY_120X35 = "AY0A:0078,0028";
  static final String DDX_RESPONSE_DISPLAY_120X70 = "AY0A:0078,0050";
  static final String DDX_RESPONSE_DISPLAY_256X16 = "AY0A:0100,0010";
  static final String CRLF2               = "\r\n\r\n"; // end of packet frame characters

  static final String DDX_RESET_DISPLAY_2  = "!sr";
  static final String DDX_RESET_DISPLAY_10 = "!sr";
  
  // The following define the various NACK responses that might come from the DDx 
  static final String DDX_NAK_PARAMETER_ERROR = "02";  // Bad line no., etc.
  static final String DDX_NAK_UNRECOGNIZED_ERROR = "04";  // Unrecognized command code
  static final String DDX_NAK_SYNTAX_ERROR = "08";  // Extra character, etc.
  static final String DDX_NAK_LENGTH_ERROR = "10";  // Page too long
  static final String DDX_NAK_CHECKSUM_ERROR = "20";  // Checksum error
  static final String DDX_NAK_OVERFLOW_ERROR = "40";  // Packet too big
  static final String DDX_NAK_TIMEOUT_ERROR = "80"; // Too long between packet bytes
  
  // The following is a map of the above NACK codes to their descriptions
  static final Map NACK_MAP = new HashMap();
  static {
      NACK_MAP.put(DDX_NAK_PARAMETER_ERROR, "Parameter Error: Invalid line, etc.");
      NACK_MAP.put(DDX_NAK_UNRECOGNIZED_ERROR, "Unrecognized command code.");
      NACK_MAP.put(DDX_NAK_SYNTAX_ERROR, "Syntax Error: Extra character etc.");
      NACK_MAP.put(DDX_NAK_LENGTH_ERROR, "Length Error: Page too long.");
      NACK_MAP.put(DDX_NAK_CHECKSUM_ERROR, "Checksum Error.");
      NACK_MAP.put(DDX_NAK_OVERFLOW_ERROR, "Overflow Error: Packet too big.");
      NACK_MAP.put(DDX_NAK_TIMEOUT_ERROR, "Timeout Error: Too long between packet bytes.");
  }
  

  /**
  * Given the text to send via message packet, all characters are summed,
  * ignoring all \r and \n characters.  The low byte of the sum is
  * returned as two uppercase hex digits.
  */
  static String calcChecksum (String data) {
      byte checksum = 0;
      for (int i= 0; i < data.length(); i++) {
         // all bytes are summed, ignoring all \r and \n characters.
         char ch = data.charAt(i);
         if ( ch != '\n' && ch != '\r' )
           checksum += (byte) ch;
      }
      // result is exactly two hex digits
      return HexUtils.byteToHex(checksum).toUpperCase();
  }


  /**
  * Take a command string and surround it in the DDS Packet Frame
  * [DDX_DEF_ADDRESS command /checksum]
  * The checksum is omitted if requested to do so.
  */
  static String framePacket (String command) {
      return framePacket(command, true);
  }
  
  static String framePacket (String command, boolean calcChecksum) {
      StringBuffer b = new StringBuffer();
      b.append('[');
      b.append(DDX_DEF_ADDRESS);
      b.append(command);
      if (calcChecksum) {
          String checksum = calcChecksum(b.toString());
          b.append("/");
          b.append(checksum);
      }
      b.append(']');
      b.append(CRLF2);
      return b.toString();
  }

  /**
  * Escape all addressing bytes that might be inadvertantly included in a message.
  */
  static String escapeText(String inString) {
      StringBuffer sb = new StringBuffer();
      char ch = ' ';
      for (int i = 0; i < inString.length(); i++) {
        ch = inString.charAt(i);
        if( ch < 32 ) {
          // we can't print chars below 32; they are control characters
          sb.append(' ');
        } else if ( ch > 126 ) {
          sb.append("$" + Integer.toHexString(ch));
        } else if( ch == '[' ) {
          sb.append("$5B");
        } else if( ch == ']' ) {
          sb.append("$5D");
        } else if( ch == '<' ) {
          sb.append("$3C");
        } else if( ch == '>' ) {
          sb.append("$3E");
        } else if( ch == '$' ) {
          sb.append("$24");
        } else if( ch == '|' ) {
          sb.append("$7C");
        } else {
          sb.append(ch);
        }
      }
      return sb.toString();
  }

  /**
  * Turn a 1..9 value into a "01".."09" string, or
  * 10..99 into a "10".."99" string.
  * Values outside 1 and 99 will return the string "00".
  */
  static String toTwoDigitString (int number) {
      String twoDigitString = "00";
      if (number > 0 && number < 10)
          twoDigitString = "0" + String.valueOf(number);
      else if (number > 9 && number < 100)
          twoDigitString = String.valueOf(number);
      return twoDigitString;
  }
  
  /*
   * format a line number for display updates.
   */
  static String formatLineNum (String command, int lineNum) {
    // line number is appended as uppercase hex, without padding
    return command + Integer.toHexString(lineNum).toUpperCase();
  }

  /**
   * Take a string array and format it for the DDS display.
   * each element of the array corresponds to one line of text.
   * Lines from the end of the text up to ddsMaxLines are cleared.
   */
  static List formatForDDS (String[] text, short ddsMaxLines, char justification,
			    String font, String[] effects)
  {
     List commands = new LinkedList();

     // we accumulate our commands into a single StringBuffer
     // and then add it at the end.  assume 2K is enough.
     StringBuffer cmdBuf = new StringBuffer(DISP_BUF_SIZE);

     // cache the position formats since they get re-used a lot
     // (the order is Effect, Justification, Text start, Font)
     int numLines = text.length;
     int numEffects = (effects == null ? 0 : effects.length);
     String[] textFormats = new String[numLines];
     for (int i=0; i<numLines; i++)
     {
           // TODO: is there a "no effect" effect?
	   String effect = DDX_EFFECT_JUMP;
	   if ((effects != null) && (i<numEffects)) {
	      if (effects[i] != null) {
	         effect = effects[i];
	      }
	   }
	   
	   StringBuffer textFormat = new StringBuffer(effect);
	   textFormat.append(DDX_TEXT_START);
	   textFormat.insert(2, justification);
	   textFormat.append(font);
	   textFormats[i] = textFormat.toString();
     }

     // ensure that we are writing to the first page bank of the DDS
     cmdBuf.append(DDX_PAGESTORE_1);
     cmdBuf.append("!m1");

     // clear the display lines beyond the text
     for (int line=numLines; line < ddsMaxLines; ++line)
            cmdBuf.append( formatLineNum(DDX_CLEAR_LINE, line+1) );

     // loop through each line in array
     int lineServing = 0;
     String txtServing = null;
     for (int line=1; line<=numLines; ++line)
     {
            txtServing = text[lineServing];
            // If no message on this line, the line will be cleared.
            if ( (txtServing == null) || (txtServing.trim().length() == 0) )
            {
               cmdBuf.append( formatLineNum(DDX_CLEAR_LINE, line) );
            }
            else
            {
                // add in command to write this line to the display
                cmdBuf.append( formatLineNum(DDX_DISPLAY_LINE,line) );
		cmdBuf.append(textFormats[lineServing]);

                // make sure the contents of this line are escaped properly
                cmdBuf.append(escapeText(txtServing));

                // end of the text portion of this line
                cmdBuf.append(DDX_TEXT_END);
                
                cmdBuf.append('\n');
            }

            ++lineServing;
     }

     // set the page pause time for the update
     cmdBuf.append(DDX_DISPLAY_PAUSE0);

     commands.add(cmdBuf.toString());
     return commands;
  }

  /**
   * Builds the commands for a vertical scroll: one page per frame, the
   * first page jumps in and the following pages roll up, each with its
   * own pause time.
   */
  public static List formatVerticalScrollDDS (String[] lines, short displaylines, char justification)
  {
    // if the text fits on the display, format it as a single page
    int frames = lines.length - displaylines;  // number rolling frames to be displayed 
    if (frames < 1) {
      return formatForDDS(lines, displaylines, justification, DisplayDriverUtils.DDX_FONT_PROPORTIONAL, null);
    }
    else
    {
      StringBuffer g = new StringBuffer();
      String frameheader = "";
      String lineheader  = "";
      String text = "";
      String frameclose  = "";
      String effect = DDX_EFFECT_JUMP + justification + DDX_TEXT_START;
          
      // the accumulator to eventually return
      List l = new ArrayList();

      l.add("!ur004");
      
      int headSecs = getHeadPause();
      int lineSecs = getLinePause();
          
      // build a header unique to this frame 
      for(int i=0; i<=frames; i++) {
        frameheader = "!ps"+format(i+1,true)+"!m1";
        g.append(frameheader);
              
        // build up the text for this frame
        for(int j=0; j<displaylines; j++) {
          lineheader = DDX_DISPLAY_LINE+(""+(j+1))+effect;
          int index = i+j;
          if (index >= lines.length) {
            // fill remaining display lines with a blank string
            text = " ";
          } else {
            text = lines[index];
          }
          g.append(lineheader + escapeText(text) + DDX_TEXT_END);
        }

        if(i==0) { // first frame
          frameclose = "!dp"+format(headSecs,true);
        } else if(i==frames) { // last frame 
          frameclose = "!dp"+format(Math.min(headSecs+4, 99),true);
        } else {
          frameclose = "!dp"+format(lineSecs,true);
        }
              
        g.append(frameclose);
        l.add(g.toString());
              
        g = new StringBuffer();
        effect = DDX_EFFECT_ROLL_UP+justification+DDX_TEXT_START;
      }
      return l;

    }
  }
      
  /**
   * Builds the commands that delete the pages stored for a vertical scroll,
   * from the second page on.
   */
  public static List clearVerticalScrollDDS (String[] lines, short displaylines) {
    // nothing was stored as extra pages if the text fits on the display
    int frames = lines.length - displaylines;  // number rolling frames to be displayed 
    if (frames < 1) {
      return new ArrayList();
    }
    else
    {
      StringBuffer g = new StringBuffer();
      String frameheader = "";
          
      // the accumulator to eventually return
      List l = new ArrayList();
          
      for(int i=1; i<=frames; i++) {
        frameheader = "!pd" + format(i+1, true);
        g.append(frameheader);
      }
          
      l.add(g.toString());
      return l;
    }
  }

  static DisplayResponse processResult(String result) {
    int len = (result == null ? 0 : result.length());
    if (len < 2) {
      return DisplayResponse.genIncomplete("invalid length=" + len);
    }

    String retCode = result.substring(0, 2);  // should be "AY" or "AN"
    String flag = "";
    String data = "";
    String checksum = "";

    if (len >= 4) {
        flag = result.substring(2, 4);
        
        int checksumDelimPos = result.lastIndexOf('/');
        if(checksumDelimPos != -1) {
          if(checksumDelimPos == len-3) {
              checksum = result.substring(len-2, len);
          }
        } else
          checksumDelimPos = len;
        //TODO: Check the checksum
        
        data = result.substring(4, checksumDelimPos);
    }
            
    String msg = "code=" + retCode + ",flag=" + flag + ",data=" + data + ",checksum=" + checksum;

    if ("AY".equals(retCode)) {
      // ACK case
      if ("03".equals(flag) && data != null && data.length() >= 3) {
        int bright = HexUtils.hexStringToInt(data, 1, 3);
        msg = msg + ",brightness/timeout=" + bright;
      }
      
      return DisplayResponse.genAck(msg);
    }
    if ("AN".equals(retCode)) {
        // NACK case
        if (flag == null || flag.length() <= 0) {
          return DisplayResponse.genNack(msg + ",NACK with no flag");
        }
        
        msg = msg + ",nack=" + DisplayDriverUtils.NACK_MAP.get(flag);
        return DisplayResponse.genNack(msg);
    }
    return DisplayResponse.genUnparsable(msg + ",Could not parse: " + result);        
  }
  
  /**
   * Translate the given pixel index into an hex string that tells the
   * display what column to move the cursor to.  Will be in the form
   * of "\pxx", where xx is the hex representation of the pixel value.
   */
  public static String shortToColumnHex (short column)
  {
    // want a two-digit hex representation of the input column
    String s = Integer.toHexString(column);
    if (s.length() == 1) {
      s = '0' + s;
    }
    return DDX_GOTO_PIXEL + s;
  }

  /**
   * Retrieves the head pause interval from the SignStateConfig
   * bean, limited to 1..99.
   */
  public static int getHeadPause()
  {
    Integer secs = SignStateConfig.getInstance().getVerticalScrollHeadSecs();
    int pause = (secs == null ? V_SCROLL_HEAD_PAUSE : secs.intValue());
    
    if (pause < 1) {
      pause = 1;
    } else if (pause > 99) {
      pause = 99;
    }
        
    return pause;
  }
  
  /**
   * Retrieves the line pause interval from the SignStateConfig
   * bean, limited to 1..99.
   */
  public static int getLinePause()
  {
    Integer secs = SignStateConfig.getInstance().getVerticalScrollLineSecs();
    int pause = (secs == null ? V_SCROLL_LINE_PAUSE : secs.intValue());
    
    if (pause < 1) {
      pause = 1;
    } else if (pause > 99) {
      pause = 99;
    }
    
    return pause;
  }

  /*
   * helper function for formatVerticalScroll(); pads single digits
   * with a leading zero when requested
   */
  private static String format(int time,boolean leading) {
    if(!leading) {
      return ""+time;
    } else {
      if((""+time).length()==1)
        return "0"+time;
      else
        return (""+time);
    }
  }
  
  public static void main(String[] args) {
    String text = "Here is a much much longer route message. It will likely not work, but maybe it will. We are now forcing post-scroll page deletions, so there you go. Thanks.";
    DisplayDriver _driver = new DataDisplay128x32ScrollingDriver();
    
    Renderer _renderer = new Renderer(_driver.getDisplayProfile());
    List textLines = _renderer.renderText(text);
    
    String[] lines = (String[]) textLines.toArray(new String[0]);
    
    List l = DisplayDriverUtils.formatVerticalScrollDDS(lines, _driver.getDisplayProfile().getNumPredLines(),'L');
    System.out.println(l);
    l = DisplayDriverUtils.clearVerticalScrollDDS(lines, _driver.getDisplayProfile().getNumPredLines());
    System.out.println(l);
  }
  
  
}
