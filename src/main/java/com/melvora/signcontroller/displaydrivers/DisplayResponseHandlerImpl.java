package com.melvora.signcontroller.displaydrivers;

import com.melvora.logging.Log;
import com.melvora.logging.LogWrapper;

/**
 * The simplest implementation of DisplayResponseHandler, which
 * just keeps track of how many responses are outstanding and logs
 * them to a logger.
 *
 */
public class DisplayResponseHandlerImpl implements DisplayResponseHandler {

    private final Log _log;
    private final boolean[] _errHistory;
    private final DisplayErrorHandler _errorHandler;
    private int _responsesOutstanding;
    private int _currHistory;    
    
    /**
     * Creates a new DisplayResponseHandlerImpl that logs to log, with a history of
     * maxHistoryAmount.
     */
    public DisplayResponseHandlerImpl(Log log, DisplayErrorHandler errHandler,
            int maxHistoryAmount) {        
        _log = new LogWrapper(log, "DisplayResponse: ");
        _errorHandler = errHandler;
        _responsesOutstanding = 0;
        _errHistory = new boolean[maxHistoryAmount];
        _currHistory = 0;
    }
    
    /**
     * Handles the response from the display, by possibly calling
     * the error handler and updating internal state.
     */
    public void handleDisplayResponse(DisplayResponse response) {
        handleDisplayResponseInternal(response, 0);
    }
    
    public void handleDisplayResponseInternal(DisplayResponse response, int outstandingResetForNoResponse) {
        
        boolean errorEncountered = false;
        int numErrors = 0;
                
        synchronized (this) {
            if (response.getType() != DisplayResponse.TYPE_ACK
                    || _responsesOutstanding == 0) {
                
                errorEncountered = true;
                String msg = response.toString();
                if (_responsesOutstanding == 0) {
                    msg += "(got response when not expected, considered error)";
                }
                
                if (response.getType() == DisplayResponse.TYPE_NACK) {
                    _log.error(msg);
                } else {
                    _log.warn(msg);
                }
                _errHistory[_currHistory] = true;
            } else {
                _log.debug(response.toString());
                _errHistory[_currHistory] = false;
            }
                                    
            _currHistory = (_currHistory + 1) % _errHistory.length;
            
            if (response.getType() == DisplayResponse.TYPE_NO_RESPONSE) {
                // since no response came back, reset the outstanding amount
                // to the given count
                _responsesOutstanding = outstandingResetForNoResponse;
            } else {
                // not a no-response, but subtract one from the
                // responses outstanding
                _responsesOutstanding--;
                if (_responsesOutstanding < 0) {
                    _responsesOutstanding = 0;
                }
            }
              
            if (errorEncountered) {
                for (int i=0; i < _errHistory.length; ++i) {
                    boolean err = _errHistory[i];
                    if (err) {
                        numErrors++;
                    }
                }
            }
        }
        
        if (errorEncountered) {
            _errorHandler.handleDisplayErrors(numErrors);
        }
    }
    
    /**
     * Updates internal state by incrementing the number of responses
     * outstanding.  Is the same as doing the following:
     * <p>
     * 1) check if we've received any responses for previous commands
     * 2) if we've received a response, add the number of new commands
     * 3) if we've NOT received a response, classify those previous commands
     *    as a NO_RESPONSE error and set the outstanding count to the
     *    number of new commands.
     * 
     */
    public void handleSendingCommands(int commandsSize) {                             
        DisplayResponse r = null;
        synchronized (this) {
          if (_responsesOutstanding > 0) {
              String msg = "Did not get response from last command";
              r = DisplayResponse.genNoResponse(msg);
          } else {
              // got our last response, wiped the slate clean.  new commands.
              _responsesOutstanding += commandsSize;    
          }
        }
        //
        // Handle the missing response outside the lock.
        //
        if (r != null) {
            handleDisplayResponseInternal(r, commandsSize);
        }
    }
      
    /**
     * The number of errors in the response history.
     */
    public int getNumErrors() {
        int numErrors = 0;
        for (int i=0; i < _errHistory.length; ++i) {
            boolean err = _errHistory[i];
            if (err) {
                numErrors++;
            }
        }
        return numErrors;
    }
    
    /**
     * Handles a set of display errors.
     */
    public interface DisplayErrorHandler {
        
        /**
         * Notifies the handler that there have been numErrors with
         * the display.
         *
         * @param numErrors the number of display errors that have been encountered.
         */
        public void handleDisplayErrors(int numErrors);
        
    }
}
