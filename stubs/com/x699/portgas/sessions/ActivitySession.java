// Stand-in for a session-tracking SDK's ActivitySession, which is not served: it records nothing.
package com.x699.portgas.sessions;

public class ActivitySession {

    public static void resume() {
    }

    public static void pause() {
    }

    public static void destroy() {
    }
}
