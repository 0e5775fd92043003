/* Stand-in server routes: see StubServer. */
package stubs;

final class HelperRoutes {
    static void register(StubServer stub) {
    }
}
