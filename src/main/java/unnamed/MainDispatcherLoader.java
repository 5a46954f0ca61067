/*
 * The static initializer builds the main-thread coroutine dispatcher once, at class load. It wraps
 * one DispatcherFactory in a one-shot sequence, collects it to a list and takes the first factory,
 * failing if none exists. It then wraps an async Handler on the main Looper in a HandlerContext.
 * Any failure here surfaces as a class initialization error wherever mainDispatcher is first
 * touched.
 */
package unnamed;

import android.os.Looper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class MainDispatcherLoader {
	public static final kotlinx.coroutines.android.HandlerContext mainDispatcher;

	static {
		int defaultValue = SystemProps.defaultValue;
		boolean fastService = false;
		try {
			fastService = Boolean.parseBoolean(System.getProperty("kotlinx.coroutines.fast.service.loader"));
		} catch(SecurityException e) {
		}
		Iterator iterator;
		try {
			iterator = Arrays.asList(new DispatcherFactory[]{new DispatcherFactory()}).iterator();
		} catch(Throwable th) {
			// A failure building the factory iterator is rethrown as ServiceConfigurationError.
			throw new ServiceConfigurationError(th.getMessage(), th);
		}
		Preconditions.checkNotNullParameter(iterator, "<this>");
		Iterator factories = kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.constrainOnce(new IterableWrapper(1, iterator))).iterator();
		DispatcherFactory mainDispatcherFactory = null;
		if(factories.hasNext()) {
			mainDispatcherFactory = (DispatcherFactory) factories.next();
			while(factories.hasNext()) {
				DispatcherFactory item = (DispatcherFactory) factories.next();
				mainDispatcherFactory.getClass();
				item.getClass();
			}
		}
		if(mainDispatcherFactory == null) {
			throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
		}
		Looper mainLooper = Looper.getMainLooper();
		if(mainLooper != null) {
			// createAsync gives a Handler whose messages are asynchronous, so synchronization
			// barriers do not hold them back.
			mainDispatcher = new kotlinx.coroutines.android.HandlerContext(android.os.Handler.createAsync(mainLooper), null);
		} else {
			throw new IllegalStateException("The main looper is not available");
		}
	}
}
