// Part of the stand-in for the app's backend, which can't be had: the mine tab, settings, orders and coupons, the statement, my courses and collections.
package stubserver;

/**
 * The endpoints of the mine tab, settings, orders and coupons, the statement, my courses and collections, registered into the server's table.
 */
final class AccountEndpoints {
    private final StubServer server;

    AccountEndpoints(StubServer server) {
        this.server = server;
    }
}
