package stub.backend;

/**
 * Stand-in for the backend's my.*, user.register/changepass/sendAuthcode, common.feedback/update (the original is not available).
 */
class MyMethods {

    static void register(Backend b) {
    }
}
