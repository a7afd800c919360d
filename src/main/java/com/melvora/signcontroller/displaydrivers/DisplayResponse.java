package com.melvora.signcontroller.displaydrivers;

/**
 * Holds the different types of responses that a display may
 * return to the sign controller.
 *
 */
public class DisplayResponse
{
  private final String _msg;
  private final int _type;
    
  // Constants describing the "type" of the DisplayResponse:
  /** No response was received from the display. */
  public static final int TYPE_NO_RESPONSE = 4;
  /** the response was cut off prematurely for some reason */
  public static final int TYPE_INCOMPLETE  = 2;
  /** Acknowledgment from the display */
  public static final int TYPE_ACK         = 0;
  /** Something that starts with something we don't understand, i.e. not AY or AN */
  public static final int TYPE_UNPARSEABLE = 3;
  /** Display returned non-acknowledgement */
  public static final int TYPE_NACK         = 1;
    
  private DisplayResponse(int type, String msg)
  {
    _type = type;
    _msg = msg;
  }
  
  /**
   * Returns an DisplayResponse of type TYPE_ACK
   *
   * @param msg description of the response.
   */
  public static DisplayResponse genAck(String msg)
  {
    return new DisplayResponse(TYPE_ACK, msg);
  }

  /**
   * Returns an DisplayResponse of type TYPE_NACK
   *
   * @param msg description for the error.
   */
  public static DisplayResponse genNack(String msg)
  {
    return new DisplayResponse(TYPE_NACK, msg);
  }
  
  /**
   * Returns an DisplayResponse of type TYPE_INCOMPLETE
   *
   * @param msg description of the error.
   */
  public static DisplayResponse genIncomplete(String msg)
  {
    return new DisplayResponse(TYPE_INCOMPLETE, msg);
  }
  
  /**
   * Returns an DisplayResponse of type TYPE_UNPARSEABLE
   *
   * @param msg description of the error.
   */
  public static DisplayResponse genUnparsable(String msg)
  {
    return new DisplayResponse(TYPE_UNPARSEABLE, msg);
  }
  
  /**
   * Returns an DisplayResponse of type TYPE_NO_RESPONSE
   *
   * @param msg description of the error.
   */
  public static DisplayResponse genNoResponse(String msg)
  {
    return new DisplayResponse(TYPE_NO_RESPONSE, msg);
  }
  
  /**
   * Returns the type of this DisplayResponse, which
   * is one of the TYPE_ constants defined in this class.
   */
  public int getType()
  {
    return _type;
  }
  
  /**
   * Returns the message associated with this response.
   */
  public String getMessage()
  {
    return _msg;
  }
  
  /**
   * Gets the descriptive string for a particular display error
   * code (see the TYPE constants in this class).
   */
  public static String getCode(int code)
  {
    switch(code) {
    case TYPE_ACK: return "ACK";
    case TYPE_NACK: return "NACK";
    case TYPE_INCOMPLETE: return "Incomplete";
    case TYPE_UNPARSEABLE: return "Unparsable";
    case TYPE_NO_RESPONSE: return "No response";
    }
    return "Unknown error";
  }

  /**
   * A descriptive string for the DisplayResponse.
   */
  public String toString()
  {
    return "type=" + _type + "(" + getCode(_type) + "),msg=\"" + _msg + "\"";
  }
}
