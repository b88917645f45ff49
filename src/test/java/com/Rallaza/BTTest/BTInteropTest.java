/*
 * Tests BTInterop against a Robolectric shadow adapter with one bonded device: connect and
 * disconnect results, reads that accumulate and are emptied by getBufferData, the 1024-byte cap,
 * and failed starts.
 */
package com.Rallaza.BTTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BTInteropTest
{
	/**
	 * JUnit builds a new instance for each test, so every test gets its own device and BTInterop.
	 */
	BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
	BTInterop bt = new BTInterop();

	@Before
	public void bond()
	{
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
	}

	BluetoothSocket socket() throws Exception
	{
		return device.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	/**
	 * Queues the bytes on the shadow socket's input and then calls listenForData, so each call is
	 * one separate delivery.
	 */
	void send(byte[] bytes) throws Exception
	{
		shadowOf(socket()).getInputStreamFeeder().write(bytes);
		bt.listenForData();
	}

	@Test
	public void connectsAndDisconnects()
	{
		// Calling listenForData before any start must still leave stop reporting true.
		bt.listenForData();
		assertTrue(bt.stop());
		assertTrue(bt.start());
		assertTrue(bt.stop());
	}

	@Test
	public void receivesAndDrains() throws Exception
	{
		bt.start();
		send(new byte[] {1, 2});
		send(new byte[] {3});
		assertEquals(3, bt.availableBuffer());
		assertArrayEquals(new byte[] {1, 2, 3}, bt.getBufferData());
		assertEquals(0, bt.availableBuffer());
	}

	@Test
	public void keepsNewest1024Bytes() throws Exception
	{
		bt.start();
		byte[] bytes = new byte[1100];
		for(int i=0; i<bytes.length; i++)
		{
			bytes[i] = (byte) i;
		}
		// Sends 1000 and then 100 bytes; 1100 minus 1024 is 76, so the first 76 are dropped and
		// only indices 76 to 1099 remain.
		send(Arrays.copyOf(bytes, 1000));
		send(Arrays.copyOfRange(bytes, 1000, 1100));
		assertArrayEquals(Arrays.copyOfRange(bytes, 76, 1100), bt.getBufferData());
	}

	@Test
	public void startFailsWithoutDeviceOrConnection() throws Exception
	{
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
		assertFalse(bt.start());
		bond();
		// Closing the device's socket before start makes the second start fail, and stop still
		// returns true after a failed start.
		socket().close();
		assertFalse(bt.start());
		assertTrue(bt.stop());
	}
}
