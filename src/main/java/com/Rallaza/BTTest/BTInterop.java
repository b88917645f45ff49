package com.Rallaza.BTTest;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Holds one RFCOMM link to the first bonded device; received bytes collect in readBuffer until
 * getBufferData drains them.
 */
public class BTInterop {
	
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;

	
	List<Byte> readBuffer = Collections.synchronizedList(new ArrayList<Byte>());
	final int readBufferSize = 1024; // Max buffer size.
	
	public boolean start()
	{
		try 
		{
			if(findBT())
			{
				openBT();
			}
			else
			{
				return false;
			}
		}
		catch (IOException ex) 
		{ 
			return false; 
		}
		return true;
	}
	
	public boolean stop()
	{
		try 
		{
			closeBT();
		} 
		catch (IOException ex) 
		{ 
			return false; 
		}
		return true;
	}
	
	// Pick the first bonded device.
	boolean findBT()
	{
	    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	    if(pairedDevices.size() > 0) 
	    {
	        for(BluetoothDevice device : pairedDevices) 
	        {
	            // Set iteration order is unspecified, so "first" is whichever device the iterator
	            // yields first.
	            mmDevice = device;
	            return true;
	        }
	    } 
	    else 
	    {
	    	return false;
	    }
		
		return false;
	}

	void openBT() throws IOException
	{
	    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // Standard SerialPortService ID
	    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);        
	    // Blocks until connected; a failure closes the socket and throws IOException, which start
	    // reports as false.
	    try
	    {
	    	mmSocket.connect();
	    }
	    catch (IOException ex)
	    {
	    	mmSocket.close();
	    	throw ex;
	    }
	    mmOutputStream = mmSocket.getOutputStream();
	    mmInputStream = mmSocket.getInputStream();
	}
	
	public void listenForData() 
	{
	    try 
	    {     
	        // Reads only bytes already available, so a poll never blocks and reads nothing when
	        // zero or when no link is open.
	        int available = mmInputStream == null ? 0 : mmInputStream.available();
	        if(available>0)
	        {   
	        	byte[] packetByte = new byte[available];
		        int count = mmInputStream.read(packetByte);
		        addBufferData(Arrays.copyOf(packetByte, count));
	        }
	    } 
	    catch (IOException ex)  
	    {       
	    	// Error reading from input stream.
	    }       
	}
	
	// Add data to buffer, removing data from the beginning if buffer overflows.
	void addBufferData(byte[] packetByte)
	{
		int size = readBuffer.size() + packetByte.length;
		// If buffer size will be greater than max size.
		if(size > readBufferSize)
		{
			// Example: 1000 buffered plus a 100-byte packet gives 1100, so the 76 oldest bytes are
			// dropped, leaving 1024.
			int removeCnt = size - readBufferSize;
			for(int i=0; i<removeCnt; i++)
			{	
				readBuffer.remove(0);
			}
		}
		// Add data.
		for(int i=0; i<packetByte.length; i++)
		{
			readBuffer.add(packetByte[i]);
		}
	}
	
	// Return buffer data and clear buffer.
	public byte[] getBufferData()
	{
		try
		{
			byte[] dataOut = new byte[readBuffer.size()];
			for(int i=0; i<readBuffer.size(); i++)
			{
				dataOut[i] = readBuffer.get(i);
			}
			// Clearing after the copy hands each byte to a caller once.
			readBuffer.clear();
			return dataOut;
		}
		catch(Exception ex)
		{
			return new byte[0];
		}
	}
	
	// Return number of available bytes.
	public int availableBuffer()
	{
		return readBuffer.size();
	}
	
	void closeBT() throws IOException
	{
	    if(mmOutputStream == null)
	    {
	    	return; // No link was opened, so there is nothing to close.
	    }
	    mmOutputStream.close();
	    mmInputStream.close();
	    mmSocket.close();
	}

}
