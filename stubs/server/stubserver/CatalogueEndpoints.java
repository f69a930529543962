// Part of the stand-in for the app's backend, which can't be had: the course shop, commodity details and rights, collections of commodities, lesson trees and papers lists.
package stubserver;

/**
 * The endpoints of the course shop, commodity details and rights, collections of commodities, lesson trees and papers lists, registered into the server's table.
 */
final class CatalogueEndpoints {
    private final StubServer server;

    CatalogueEndpoints(StubServer server) {
        this.server = server;
    }
}
