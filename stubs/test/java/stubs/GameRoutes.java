/* Stand-in server routes: see StubServer. */
package stubs;

final class GameRoutes {
    static void register(StubServer stub) {
    }
}
