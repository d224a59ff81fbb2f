// Part of the HR server stand-in (stubs/server): one group of endpoints. Every class in package
// hr.api that implements it is registered at start and again on every reset.
package hr;

import java.util.Map;

public interface Area {
    /** Puts this area's endpoints, keyed "Controller/method", and sets up its state from its seed. */
    void register(Map<String, Handler> routes);
}
