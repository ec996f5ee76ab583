/*
 * Extends WorkerBase with one AtomicInteger counter, starting at zero, for thread-safe counting.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

class CounterHolder extends WorkerBase {

    final AtomicInteger counter = new AtomicInteger();
    
}
