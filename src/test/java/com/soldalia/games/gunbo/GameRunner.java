/*
 * Makes every test run by this runner load the javax.microedition.lcdui classes through
 * Robolectric's sandbox class loader. It does this by wrapping the configuration the base runner
 * builds and widening its acquire rule.
 */
package com.soldalia.games.gunbo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the port layer javax.microedition.lcdui loaded inside the sandbox.
 * Robolectric never acquires javax.* classes, so they would see the plain android.jar instead of
 * the sandbox's Android. Every test of this project runs with it, so that all share one sandbox.
 */
public class GameRunner extends RobolectricTestRunner {
	public GameRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		// The builder's fields are copied one to one into the new configuration, so everything the
		// base runner set up stays the same and only shouldAcquire differs.
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
				b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
				b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				// Every other name still follows the base rule.
				return name.startsWith("javax.microedition.lcdui.") || super.shouldAcquire(name);
			}
		};
	}
}
