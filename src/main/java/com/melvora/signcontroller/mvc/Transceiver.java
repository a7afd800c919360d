package com.melvora.signcontroller.mvc;

import com.melvora.signcontroller.ConnectListener;
import com.melvora.signcontroller.DataListener;

import java.io.IOException;

/**
 * This represents a MVC interface over a lower layer. For example, the lower
 * layer could use UDP or TCP.
 * 
 */
public interface Transceiver {
	public void setDataListener(DataListener listener);

	public boolean supportsConnectListener();

	public void setConnectListener(ConnectListener listener);

	public void sendData(byte[] request, int s, int length) throws IOException;
}
