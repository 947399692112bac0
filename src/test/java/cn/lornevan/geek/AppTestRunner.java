package cn.lornevan.geek;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.Server;

/**
 * Starts the backend replacement once, before Robolectric creates App (whose first request reads
 * geek.host), and keeps it and this class out of Robolectric's sandbox so that tests share them.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public static final Server server = new Server();

	static {
		try {
			System.setProperty("javax.net.ssl.trustStore", Server.keyStore().toString());
			System.setProperty("javax.net.ssl.trustStorePassword", Server.KEY_STORE_PASSWORD);
			System.setProperty("geek.host", "127.0.0.1:" + server.start(0));
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend.")
				.doNotAcquireClass(AppTestRunner.class.getName())
				.build();
	}
}
