/*
 * Drives commands through a router until the terminal state is reached. Each step pulls a command
 * from the source, asks the router for the next state, stores it, then lets that new state apply
 * the command. Subclasses pass in all four collaborators and call run.
 */
package com.elrorio.util.chain;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;

public abstract class StateMachine {


    protected final Router router;
    protected final CommandSource source;
    protected final State terminal;
    protected State state;

    /**
     * Each argument is rejected if null before it is stored. When Command.flag is nonzero,
     * Message.flag is also incremented.
     */
    protected StateMachine(Router router, CommandSource source, State initial, State terminal) {

        int flag = Command.flag;
        Preconditions.checkNotNull(router);
        this.router = router;
        Preconditions.checkNotNull(source);
        this.source = source;
        Preconditions.checkNotNull(terminal);
        this.terminal = terminal;
        Preconditions.checkNotNull(initial);
        this.state = initial;
        if (flag != 0) {
            Message.flag++;
        }
    }

    protected void run() throws ChainException {

        int flag = Command.flag;

        // Compared by reference, so the router must return the very terminal instance. An initial
        // state equal to terminal reads no commands.
        while (state != terminal) {

            Command command = source.next();

            state = router.transition(state, command);

            // The command runs on the state it led to, not the one it came from.
            state.apply(command, source);

            // With Command.flag nonzero at the start of run, the loop ends after one step.
            if (flag != 0) {
                break;
            }
        }
    }
}
