package unnamed;

/**
 * The owner an EventReporter reports for.
 */
interface StatHost {
}
