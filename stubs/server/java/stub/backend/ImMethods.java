package stub.backend;

/**
 * Stand-in for the backend's im.* (friends, groups, sync) (the original is not available).
 */
class ImMethods {

    static void register(Backend b) {
    }
}
