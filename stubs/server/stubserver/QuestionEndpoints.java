// Part of the stand-in for the app's backend, which can't be had: papers, questions, reports, the pre-exam papers and handout files.
package stubserver;

/**
 * The endpoints of papers, questions, reports, the pre-exam papers and handout files, registered into the server's table.
 */
final class QuestionEndpoints {
    private final StubServer server;

    QuestionEndpoints(StubServer server) {
        this.server = server;
    }
}
