package com.alipay.sdk.app;

import cn.lornevan.geek.AppTestRunner;

/** Lets a test switch the Alipay stand-in to paid (and back), handing it the running replacement's notice key. */
public final class AlipayForTests {
	private AlipayForTests() {
	}

	public static void setPaid(boolean paid) {
		PayTask.setPaidForTests(paid ? AppTestRunner.server.notifyKey() : null);
	}
}
