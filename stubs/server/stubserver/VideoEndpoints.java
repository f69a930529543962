// Part of the stand-in for the app's backend, which can't be had: video codes and lists, the free list and detail, watch progress, the study heartbeat and evaluations.
package stubserver;

/**
 * The endpoints of video codes and lists, the free list and detail, watch progress, the study heartbeat and evaluations, registered into the server's table.
 */
final class VideoEndpoints {
    private final StubServer server;

    VideoEndpoints(StubServer server) {
        this.server = server;
    }
}
