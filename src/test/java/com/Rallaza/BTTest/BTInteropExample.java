/*
 * Runs BTInterop end to end under Robolectric: it bonds one shadow device, starts BTInterop,
 * queues the bytes of the send system property on a socket of that device, then prints the start
 * result, byte count, received text and stop result.
 */
package com.Rallaza.BTTest;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

// Plays the host app: one bonded device sends -Dsend's text, BTInterop receives it.
@RunWith(RobolectricTestRunner.class)
public class BTInteropExample
{
	@Test
	public void run() throws Exception
	{
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		BTInterop bt = new BTInterop();
		System.out.println("start: " + bt.start());
		// System.getProperty falls back to an empty string, so running without -Dsend feeds zero
		// bytes.
		shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder().write(System.getProperty("send", "").getBytes());
		bt.listenForData();
		System.out.println("available: " + bt.availableBuffer());
		System.out.println("received: " + new String(bt.getBufferData()));
		System.out.println("stop: " + bt.stop());
	}
}
