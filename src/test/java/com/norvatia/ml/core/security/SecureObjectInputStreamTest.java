package com.norvatia.ml.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class SecureObjectInputStreamTest {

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
		assertEquals(Arrays.asList(1, 2), roundTrip(new ArrayList<Integer>(Arrays.asList(1, 2))));
		try {
			roundTrip(new Date());
			fail("java.util.Date is not on the allow-list");
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("java.util.Date"));
		}
	}
}
