/*
 * Checks that objects written with a plain ObjectOutputStream are read back through
 * SecureObjectInputStream only when their classes are permitted. It also checks that writing an
 * object over a folder path fails.
 */
package com.norvatia.ml.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.util.MLException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecureObjectInputStreamTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Serializes the value to memory and reads it back through the tested stream. The writer is
	 * closed, and so flushed, before its bytes are taken.
	 */
	private static Object roundTrip(Object value) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		}
		try (SecureObjectInputStream in = new SecureObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray()))) {
			return in.readObject();
		}
	}

	@Test
	public void readsAllowedClassesAndRefusesOthers() throws Exception {
		// An ArrayList of Integers reads back equal, so every class it needs is permitted.
		assertEquals(Arrays.asList(1, 2), roundTrip(new ArrayList<Integer>(Arrays.asList(1, 2))));
		try {
			// Reading a Date must fail with an IOException whose message names the class.
			roundTrip(new Date());
			fail("java.util.Date is not on the allow-list");
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("java.util.Date"));
		}
	}

	@Test(expected = MLException.class)
	public void writingAnObjectOverAFolderFails() throws Exception {
		// The temporary folder's root is a directory, so writing an object to that path must fail
		// with MLException.
		CoreUtils.writeObjectIntoDisk(new ArrayList<Integer>(), folder.getRoot().getPath());
	}
}
