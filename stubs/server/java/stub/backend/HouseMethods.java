package stub.backend;

/**
 * Stand-in for the backend's index.*, common.getAdList, house.* (projects, notices, ads) (the original is not available).
 */
class HouseMethods {

    static void register(Backend b) {
    }
}
