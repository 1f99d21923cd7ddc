package stub.backend;

/**
 * Stand-in for the backend's customer.* and house.getHouseCustomer (the original is not available).
 */
class CustomerMethods {

    static void register(Backend b) {
    }
}
