package stub.backend;

/**
 * Stand-in for the backend's group.* trends and common.upload (the original is not available).
 */
class TrendMethods {

    static void register(Backend b) {
    }
}
