package unnamed;

/** The base of CounterHolder; nothing reads a member of it. */
abstract class WorkerBase {
}
