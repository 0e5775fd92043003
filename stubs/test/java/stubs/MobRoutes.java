/* Stand-in server routes: see StubServer. */
package stubs;

final class MobRoutes {
    static void register(StubServer stub) {
    }
}
