package com.melvora.signprotocol.msg;

import com.melvora.signprotocol.CodecException;
import com.melvora.signprotocol.RawProtocolMsg;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Create and return a strongly-typed ProtocolMsg from the RawProtocolMsg representation,
 * or a generic message object from the msg type id, and the byte array of the payload. 
 */
public class ProtocolMsgFactory {

	/**
	 * Create a strongly typed ProtocolMsg, given a RawProtocolMsg object.
	 * @param msg
	 * @return
	 * @throws CodecException
	 */
	public static ProtocolMsg create(RawProtocolMsg msg) throws CodecException {
		if (msg == null)
			return null;
		// Special-case: 
		// See if it's a Prediction, and if it is, return it as is:
		Prediction pred = msg.getPrediction();
		if (pred != null)
			return pred;
		// If this is not a Prediction message type, continue through the generic method:
		return create(msg.getType(), msg.getPayload());
	}

	/**
	 * Create a strongly-typed ProtocolMsg message from the raw message type and the byte
	 * array of the message payload.
	 * Use reflection so that this class need not be modified whenever a new ProtocolMsg child
	 * class is added.
	 * 
	 * This method is not recommended, as object creation exceptions may occur if
	 * the size of the passed-in payload byte array is invalid for the msg type in hand.
	 * Use the overloaded create method that takes a RawProtocolMsg if possible.
	 * @param msgId the integer ID value identifying the protocol message
	 * @param payloadBuffer byte array containing message-specific payload
	 * @return ProtocolMsg a protocol message
	 * @throws CodecException
	 */
	public static ProtocolMsg create(byte msgId, byte[] payloadBuffer) throws CodecException {
		ProtocolMsg newmsg;
		String action = "";
		try {
			action = "obtaining class for message type " + msgId;
			Class cl = MsgTypes.getMessageClass(msgId);
			action = "instanciating parameters";
			Class[] paramTypes = {byte[].class};
			action = "defining method decodePayload() for class";
			Method method = cl.getMethod("decodePayload", paramTypes);
			Object[] args = {payloadBuffer};
			action = "invoking decodePayload() method";
			newmsg = (ProtocolMsg)method.invoke(null, args);
		} catch (Exception e) {
			// If any exception gets thrown, just throw a CodecException:
			Throwable cause = e;
			if (e instanceof InvocationTargetException){
				InvocationTargetException ie = (InvocationTargetException)e;
				if (ie.getCause() != null) {
					cause = ie.getCause();
					// If this is a CodecException, don't really need to wrap it,
					// as the thrown exception may be the best indication of the problem.

					if (cause instanceof CodecException)
						throw (CodecException)cause;
				}
			}
			String msg = "Problem parsing raw protocol message, while " + action + ": " + cause;
			throw new CodecException(msg);
		}
		return newmsg;
	}
	
}
