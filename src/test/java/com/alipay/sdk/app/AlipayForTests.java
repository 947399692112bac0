package com.alipay.sdk.app;

/** Lets a test switch the Alipay stand-in to paid (and back), through its package-private hook. */
public final class AlipayForTests {
	private AlipayForTests() {
	}

	public static void setPaid(boolean paid) {
		PayTask.setPaidForTests(paid);
	}
}
