/*
 * Holds at most one handler, which ScooterLink sets to its queue once notifications are on and
 * clears on disconnect.
 */
package messaging;

import scooter.packet.ScooterCommand;

// Carries the screens' commands to the scooter link that is connected, if any.
public class MessageBus {
    public interface Handler {
        void onCommand(ScooterCommand command);
    }

    private static final MessageBus instance = new MessageBus();
    private volatile Handler handler;

    public static MessageBus getInstance() {
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    // Without a connected scooter the command is dropped.
    public void post(ScooterCommand command) {
        // Read once into a local, so a concurrent setHandler(null) can't clear it between the
        // check and the call.
        Handler current = handler;
        if (current != null) {
            current.onCommand(command);
        }
    }
}
